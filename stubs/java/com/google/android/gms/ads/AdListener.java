/*
 * Stand-in for Google Mobile Ads' AdListener, which is not served: ad services are not rebuilt.
 * Nothing loads, so the stand-in never calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
