/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad (play-services-ads, not served by any
 * registry here): a loaded ad shows once, plays through, rewards one unit and closes.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Fails for an empty ad unit id or before MobileAds.initialize, else loads an ad.
     */
    public static void load(Context context, String adUnitId, RewardedAdLoadCallback callback) {
        // The callback runs synchronously, before load returns, whereas the real SDK fetches the
        // ad over the network and answers later.
        if (!MobileAds.isInitialized()) {
            callback.onAdFailedToLoad(new AdError(0, "Mobile Ads SDK is not initialized"));
        } else if (TextUtils.isEmpty(adUnitId)) {
            callback.onAdFailedToLoad(new AdError(1, "Invalid ad unit id"));
        } else {
            callback.onAdLoaded(new RewardedAd(adUnitId));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Plays the ad once: shown, reward, dismissed. A second show fails.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
