/*
 * Reads the install's AppsFlyer id from the AppsFlyer library, always passing the application
 * context rather than the caller's context.
 */
package com.dalrevex.sdk.appsflyer.features;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * AppsFlyer values the SDK reads outside tracking.
 */
public class AdditionalFeatures {

    /**
     * The install's AppsFlyer id.
     */
    public static String getAppsFlyerUID(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
    }
}
