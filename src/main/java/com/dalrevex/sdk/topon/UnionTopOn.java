/*
 * Wraps TopOn rewarded video ads for the SDK. initSDK starts TopOn from manifest meta-data, and
 * loadAd and showAd drive one ATRewardVideoAd per placement id. Each Placement is also its ad's
 * TopOn listener, forwarding events to whichever load and show listeners were set last. The
 * placements map is shared static state: its lookups are synchronized, while the fields of a
 * Placement are set without a lock. loadAd must have produced a ready ad before showAd, which
 * otherwise fails at once.
 */
package com.dalrevex.sdk.topon;

import android.app.Activity;
import android.app.Application;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.MetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points to TopOn rewarded videos. Its start answers the SDK's init dispatcher; one
 * ad object is kept per placement id.
 */
public class UnionTopOn {
    public static final String TAG = "plugin-topon";

    /**
     * Entries are never removed, so a placement's ad object lives for the whole process.
     */
    private static final Map<String, Placement> placements = new HashMap<>();

    /**
     * The ad of one placement and the listeners of its latest load and show.
     */
    private static class Placement implements ATRewardVideoListener {
        final String placementId;
        ATRewardVideoAd ad;
        /**
         * Replaced on every loadAd, so events of an earlier load reach the newest listener.
         */
        AdLoadListener loadListener;
        /**
         * Replaced on every showAd, including calls that fail because the ad is not ready.
         */
        AdListener adListener;

        Placement(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // Listeners are null until the first loadAd or showAd of this placement; the null
            // checks drop events until then.
            if (loadListener != null) {
                loadListener.onAdLoadSuccess(placementId);
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            // The failure is logged with TopOn's code and description, but only the description
            // reaches the listener.
            Logger.print(TAG, "onRewardedVideoAdFailed", placementId, adError.getCode(), adError.getDesc());
            if (loadListener != null) {
                loadListener.onAdLoadFail(adError.getDesc());
            }
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdPlayStart();
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdPlayEnd();
            }
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdPlayFailed(adError.getDesc());
            }
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdPlayClose();
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            if (adListener != null) {
                adListener.onAdPlayClicked();
            }
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            if (adListener != null) {
                JsonObject reward = new JsonObject();
                // For example, a scenario reward named coins with number 10 on placement p1 yields
                // identify p1, type coins and amount 10.
                reward.addProperty("identify", adInfo.getTopOnPlacementId());
                reward.addProperty("type", adInfo.getScenarioRewardName());
                reward.addProperty("amount", adInfo.getScenarioRewardNumber());
                adListener.onAdPlayReward(reward.toString());
            }
        }
    }

    private static Placement placement(String placementId) {
        // Get-or-create under the map's lock, so two threads asking for one id share one
        // Placement.
        synchronized (placements) {
            Placement placement = placements.get(placementId);
            if (placement == null) {
                placement = new Placement(placementId);
                placements.put(placementId, placement);
            }
            return placement;
        }
    }

    /**
     * Starts TopOn with the TOPON_APP_ID / TOPON_APP_KEY meta-data and answers the dispatcher:
     * success with an empty object, or failure -1 with TopOn's message.
     */
    public static void initSDK(Application application, Activity activity, final Dispatcher<JsonObject> dispatcher) {
        MetaData metaData = MetaData.getInstance(application.getApplicationContext());
        // Both the meta-data lookup and TopOn get the application context.
        ATSDK.init(application.getApplicationContext(), metaData.getValue("TOPON_APP_ID"), metaData.getValue("TOPON_APP_KEY"),
                new ATSDKInitListener() {
                    @Override
                    public void onSuccess() {
                        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.topon", "3.3.31");
                        // Success carries an empty JsonObject; failure always uses code -1 with
                        // TopOn's message.
                        DispatcherManager.getInstance().onSuccess(dispatcher, "Init successful", new JsonObject());
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        Logger.print(TAG, "init onFail", errorMsg);
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, errorMsg);
                    }
                });
    }

    /**
     * Loads a rewarded video for the placement; the role's ids go with it for the server-side
     * reward.
     */
    public static void loadAd(Activity activity, String placementId, UnionRole role, AdLoadListener loadListener) {
        Placement placement = placement(placementId);
        placement.loadListener = loadListener;
        // The ad is built only once per placement, with the application context, and its listener
        // is the Placement.
        if (placement.ad == null) {
            placement.ad = new ATRewardVideoAd(activity.getApplicationContext(), placementId);
            placement.ad.setListener(placement);
        }
        // Without a role, no local extra is set for this load.
        if (role != null) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("user_id", role.getRoleId());
            extra.put("user_custom_data", role.getServerId());
            placement.ad.setLocalExtra(extra);
        }
        // loadListener must not be null, because onAdLoadStart is called on it directly before
        // load starts.
        loadListener.onAdLoadStart();
        placement.ad.load();
    }

    public static boolean isAdReady(String placementId) {
        synchronized (placements) {
            Placement placement = placements.get(placementId);
            // False when the placement was never loaded; the check creates no entry.
            return placement != null && placement.ad != null && placement.ad.isAdReady();
        }
    }

    /**
     * Shows the loaded video of the placement; without one the listener gets onAdPlayFailed.
     */
    public static void showAd(Activity activity, String placementId, UnionRole role, AdListener adListener) {
        Placement placement = placement(placementId);
        placement.adListener = adListener;
        // An ad that was never created or is not ready reports through onAdPlayFailed instead of
        // calling show.
        if (placement.ad == null || !placement.ad.isAdReady()) {
            adListener.onAdPlayFailed("The ad is not ready: " + placementId);
            return;
        }
        placement.ad.show(activity);
    }
}
