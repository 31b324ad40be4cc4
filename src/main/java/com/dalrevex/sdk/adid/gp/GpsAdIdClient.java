/*
 * Reads the Google advertising id synchronously; it must run off the main thread and throws when
 * Play services cannot supply it.
 */
package com.dalrevex.sdk.adid.gp;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GpsAdIdClient {

    /**
     * Blocking: reads the Google advertising id from Play services; throws when they are absent.
     */
    public static String getAdId(Context context, String gameId) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return info.getId();
    }
}
