/*
 * Stand-in for the TopOn (AnyThink) ad SDK (com.anythink, not served by any registry here): only
 * the members the topon module calls. Ads are served locally: the SDK starts with any app id and
 * key, a load succeeds for any placement, a shown ad plays through, rewards and closes.
 */
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

public class ATSDK {
    private static boolean initialized;

    /**
     * Starts the SDK; an empty app id or app key fails.
     */
    public static void init(Context context, String appId, String appKey, ATSDKInitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            listener.onFail("appId or appKey is empty");
            return;
        }
        synchronized (ATSDK.class) {
            initialized = true;
        }
        listener.onSuccess();
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
