/*
 * Filters event names and logs events to AppsFlyer through one lazily created instance. A name is
 * sent unchanged when it is in UnionConstants.SDK_EVENT_LIST or when
 * SDKEventManager.newTrackEventEnable() returns true. Otherwise it must be a key of the map given
 * to setEventsMap and is sent as its mapped value; until that map is set, such names are dropped.
 * Revenue events add currency and revenue values, special events are sent a set number of times,
 * and results are only logged.
 */
package com.dalrevex.sdk.appsflyer.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    private static volatile TrackEvent instance;
    /**
     * Maps caller event names to the names sent to AppsFlyer. It is held as given by setEventsMap
     * and is null before that call.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    /**
     * Example: with the map {"level_up": "af_level_up"} and neither pass-through condition true,
     * "level_up" is sent as "af_level_up".
     */
    private String getEventValue(String name) {
        if(UnionConstants.SDK_EVENT_LIST.contains(name) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return name;
        }
        if(mEventsMap == null) {
            return "unknown";
        }
        return mEventsMap.get(name);
    }

    public static TrackEvent getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if(instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same pass-through tests as getEventValue, so a name that passes here is sent either
     * unchanged or as its mapped value.
     */
    private boolean invalidEventName(String eventName) {
        if(UnionConstants.SDK_EVENT_LIST.contains(eventName) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return false;
        }
        if(mEventsMap == null) {
            return true;
        }
        return !mEventsMap.containsKey(eventName);
    }

    private String transformByName(String name) {
        return mEventsMap.get(name);
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        mEventsMap = eventsMap;
    }

    public void trackEvent(Context context, final String eventName, Map<String, Object> eventValue) {

        if(invalidEventName(eventName)) {
            Log.e(UnionAppsFlyer.TAG, "invalid event name :" + eventName);
            return;
        }
        Logger.print(UnionAppsFlyer.TAG,"TrackEvent - trackEvent - 开始执行上报");
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), getEventValue(eventName), eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // getEventValue runs again at callback time, so this logs the name under whatever
                // map is current then.
                Logger.print(UnionAppsFlyer.TAG, "TrackEvent - onSuccess", getEventValue(eventName));
            }

            @Override
            public void onError(int code, String message) {
                Logger.print(UnionAppsFlyer.TAG, "TrackEvent - onError", code, message);
            }
        });
    }

    public void trackRevenueEvent(Context context, final String eventName, double revenue, String currency, Map<String, Object> eventValue) {
        // Zero or negative revenue, or a null or empty currency, drops the event before the name
        // check runs.
        if(TextUtils.isEmpty(currency) || revenue <= 0) {
            Log.e(UnionAppsFlyer.TAG, "Missing Event Token or Currency");
            return;
        }

        if(invalidEventName(eventName)) {
            Log.e(UnionAppsFlyer.TAG, "invalid event name :" + eventName);
            return;
        }
        // Caller values go in after af_currency and af_revenue, so a caller key with either name
        // replaces the value set here.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_currency", currency);
        eventValues.put("af_revenue", revenue);
        if(eventValue != null) {
            eventValues.putAll(eventValue);
        }
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), getEventValue(eventName), eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.print(UnionAppsFlyer.TAG,"TrackEvent - trackEvent - onSuccess", getEventValue(eventName));
            }

            @Override
            public void onError(int code, String message) {
                Logger.print("AppsFlyer TrackEvent - onError", code, message);
            }
        });
    }

    public void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> eventValue) {
        // Nothing is sent when the special event has no AppsFlyer name. Otherwise it is logged
        // executeTimes times with the same values, and an executeTimes of zero or less sends
        // nothing.
        if(TextUtils.isEmpty(specialEvent.eventValue)) {
            Log.e(UnionAppsFlyer.TAG, "adjust invalid trackSpecialEvent :" + specialEvent.eventName);
            return;
        }
        for (int i = 0; i < specialEvent.executeTimes; i++) {
            AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), specialEvent.eventValue, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Logger.print("TrackEvent - onSuccess");
                }

                @Override
                public void onError(int code, String message) {
                    Logger.print("TrackEvent - onError", code, message);
                }
            });
        }
    }

}
