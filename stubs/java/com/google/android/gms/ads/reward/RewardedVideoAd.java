/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd, which is not served: ad services are not
 * rebuilt. Nothing ever loads, so isLoaded() is always false.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /**
     * The listener is never called.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy(Context context) {
    }
}
