/*
 * Wraps HMS analytics behind static calls that each get the instance from the application context.
 * init turns on the analytics log in debug builds and creates the instance. trackEvent converts a
 * map into a Bundle before sending it. getAAid asks for the AAID asynchronously and hands it to
 * Device when it arrives.
 */
package com.dalrevex.sdk.hms;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points to HMS analytics: start, events and the AAID.
 */
public class UnionHms {
    public static final String TAG = "plugin-hms";

    public static void init(Context context, boolean isDebug) {
        if (isDebug) {
            HiAnalyticsTools.enableLog();
        }
        // The application context is used, so the instance is never tied to a short-lived Activity
        // passed in by the caller.
        HiAnalytics.getInstance(context.getApplicationContext());
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.hms", "3.3.31");
    }

    /**
     * Sends the event with its parameters; values keep their number type, anything else is sent as
     * text.
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        // A null map still sends the event, with an empty Bundle.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(entry.getKey(), (Double) value);
                } else {
                    // Only Integer, Long and Double keep their type. For example, {"score": 2.5f}
                    // holds a Float and goes out as the string "2.5", and a null value goes out as
                    // "null".
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        HiAnalytics.getInstance(context.getApplicationContext()).onEvent(eventName, bundle);
    }

    /**
     * Stores the AAID in Device once HMS reports it.
     */
    public static void getAAid(Context context) {
        // Only success is handled: on failure Device keeps whatever AAID it had and nothing is
        // logged.
        HiAnalytics.getInstance(context.getApplicationContext()).getAAID().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String aaid) {
                Logger.print(TAG, "getAAid", aaid);
                Device.setAAid(aaid);
            }
        });
    }
}
