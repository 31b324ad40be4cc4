/*
 * Stand-in for the TopOn (AnyThink) SDK's rewarded video (com.anythink, not served by any registry
 * here): a load makes one ad ready; showing it plays through, rewards one unit and closes.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Extra data for the ad network's server-side reward call (e.g. the user id); kept here.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * Fails before ATSDK.init or for an empty placement id, else one ad is ready.
     */
    public void load() {
        // Answers inside load; the TopOn SDK loads over the network and calls back later.
        if (!ATSDK.isInitialized()) {
            listener.onRewardedVideoAdFailed(new AdError("9999", "SDK is not initialized"));
        } else if (TextUtils.isEmpty(placementId)) {
            listener.onRewardedVideoAdFailed(new AdError("3001", "placement id is empty"));
        } else {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Plays the ready ad: start, end, reward, closed. Without a ready ad the play fails.
     */
    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId, "reward", 1);
        if (!ready) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad is ready"), info);
            return;
        }
        ready = false;
        // All four run before show returns; the TopOn SDK plays the ad full screen and calls each
        // as playback goes on.
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
