/*
 * Holds the host Activity and the payment result Dispatcher in static fields so PstActivity can
 * pick them up in onCreate. Callers set both before launching that screen, and the values stay
 * until they are replaced.
 */
package com.dalrevex.sdk.pst;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

public class Pst {

    private static Activity activity;
    private static Dispatcher<JsonObject> dispatcher;

    public static Activity getActivity() {
        return activity;
    }

    public static Dispatcher<JsonObject> getDispatcher() {
        return dispatcher;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setDispatcher(Dispatcher<JsonObject> paymentCallback) {
        dispatcher = paymentCallback;
    }

}
