/*
 * Wraps AdMob rewarded ads in static calls. loadAd reports the start, loads an ad and keeps it
 * under its ad unit id. showAd takes that ad out of the map, forwards its full-screen events to
 * the AdListener and, on reward, reports end and then the reward as JSON. Each loaded ad can be
 * shown once; another show for the same unit needs another load.
 */
package com.dalrevex.sdk.admob;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points to AdMob rewarded ads. A loaded ad is kept per ad unit id until it is shown.
 */
public class UnionAdmob {
    public static final String TAG = "plugin-admob";

    /**
     * Loaded but not yet shown ads by ad unit id; every access locks the map itself.
     */
    private static final Map<String, RewardedAd> loadedAds = new HashMap<>();

    public static void initSDK(Application application) {
        MobileAds.initialize(application);
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.admob", "3.3.31");
    }

    public static void loadAd(Activity activity, final String adUnitId, final AdLoadListener loadListener) {
        // Reported before the request, so the listener gets start even when the load fails at
        // once.
        loadListener.onAdLoadStart();
        RewardedAd.load(activity, adUnitId, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                synchronized (loadedAds) {
                    // A second load for the same unit replaces an earlier ad that was never shown.
                    loadedAds.put(adUnitId, rewardedAd);
                }
                loadListener.onAdLoadSuccess(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(AdError loadAdError) {
                Logger.print(TAG, "onAdFailedToLoad", adUnitId, loadAdError.getMessage());
                loadListener.onAdLoadFail(loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the ad loaded for this ad unit id; without one the listener gets onAdPlayFailed.
     */
    public static void showAd(Activity activity, final String adUnitId, UnionRole role, final AdListener adListener) {
        RewardedAd rewardedAd;
        synchronized (loadedAds) {
            // The ad is removed before showing, so a second showAd for the same unit fails as not
            // ready, even if this show fails.
            rewardedAd = loadedAds.remove(adUnitId);
        }
        if (rewardedAd == null) {
            adListener.onAdPlayFailed("The ad is not ready: " + adUnitId);
            return;
        }
        // The callback is attached before show() so the showed event cannot be missed.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                adListener.onAdPlayStart();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                adListener.onAdPlayFailed(adError.getMessage());
            }

            @Override
            public void onAdClicked() {
                adListener.onAdPlayClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                adListener.onAdPlayClose();
            }
        });
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The reward is earned once the ad has played to its end.
                adListener.onAdPlayEnd();
                // Example reward JSON: {"identify":"unit-1","type":"coins","amount":10}.
                JsonObject reward = new JsonObject();
                reward.addProperty("identify", adUnitId);
                reward.addProperty("type", rewardItem.getType());
                reward.addProperty("amount", rewardItem.getAmount());
                adListener.onAdPlayReward(reward.toString());
            }
        });
    }
}
