/*
 * Stand-in for the Google Play Games Services v2 SDK (play-services-games-v2, not served by any
 * registry here): only the members the playgames module calls.
 */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    private static boolean initialized;

    /**
     * The context is ignored here and only a flag is set.
     */
    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}
