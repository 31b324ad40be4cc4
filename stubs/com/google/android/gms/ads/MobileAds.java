/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads, not served by any registry
 * here): only the members the admob module calls. Ads are served locally: a load succeeds for any
 * ad unit id once the SDK is started, a shown ad plays through, rewards and closes.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        // Only sets a flag; the real SDK starts its own and its adapters' initialization in the
        // background.
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
