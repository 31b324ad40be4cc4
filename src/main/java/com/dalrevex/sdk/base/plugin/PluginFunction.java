/*
 * The tracker plugin contract. Setup comes through initApplication, with the application, activity
 * and a dispatcher, and through initActivity, with the event-name maps. SDKTrackManager calls
 * tracking methods of these names on PluginBase. There, names arrive already mapped, and each
 * parameter map is built fresh for that call, so a plugin may add entries to it.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * What every third-party plugin offers to PluginManager and SDKTrackManager.
 */
public interface PluginFunction {
    void initApplication(Application application, Activity activity, Dispatcher<JsonObject> basicsDispatcher);

    void initActivity(Activity activity, SDKEventBody eventBody);

    void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void preLoad(Application application);

    void relationThirdId(Context context, String url, String userId);

    void trackEvent(Context context, String eventName);

    void trackEvent(Context context, String eventName, HashMap<String, Object> params);

    /**
     * Amounts arrive as separate doubles next to one currency string, rather than in a UnionPay as
     * in trackRevenueEvent.
     */
    void trackPreRevenueEvent(Context context, String eventName, double eventValue, String currency, double unionValue, HashMap<String, Object> parameters);

    void trackRevenueEvent(Context context, String eventName, UnionPay unionPay);

    /**
     * The tier's SDKSpecialEvent stands in for the event name. SDKTrackManager passes an empty
     * parameter map here.
     */
    void trackSpecialRevenueEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> parameters);
}
