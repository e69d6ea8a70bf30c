/*
 * Stand-in for Google Mobile Ads' RewardItem, which is not served: ad services are not rebuilt.
 */
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount, unlike the real one.
 */
public interface RewardItem {
}
