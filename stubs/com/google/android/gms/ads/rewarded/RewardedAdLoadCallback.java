/*
 * Stand-in for the Google Mobile Ads SDK's rewarded-ad load callback (play-services-ads, not served
 * by any registry here).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    /**
     * This takes an AdError, while the real SDK passes a LoadAdError here.
     */
    public void onAdFailedToLoad(AdError loadAdError) {
    }
}
