/*
 * Converts SDK event names into Adjust events. A name passes if it is in the SDK event list, if
 * new tracking is on, or if it has an entry in the map given to setEventsMap. Passing names become
 * a token: the name itself for the first two cases, the mapped value otherwise. Parameters are
 * attached as callback parameters. Special events skip the name check and use their own value as
 * the token.
 */
package com.dalrevex.sdk.adjust.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.adjust.UnionAdjust;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.Map;

/**
 * Turns SDK event names into Adjust events. The events map (from union_events.json) gives each
 * name its Adjust event token.
 */
public class TrackEvent {
    /**
     * volatile so a thread that reads a non-null instance also sees it fully built, which the
     * double-checked lock in getInstance relies on.
     */
    private static volatile TrackEvent instance;
    /**
     * Null until setEventsMap runs; until then every name outside the SDK list is rejected unless
     * new tracking is on.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Same rule as the other trackers: SDK names, or any name with new tracking on, pass through;
     * others need an entry in the map.
     */
    private boolean invalidEventName(String eventName) {
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return false;
        }
        return mEventsMap == null || !mEventsMap.containsKey(eventName);
    }

    private String getEventToken(String eventName) {
        // Under those two conditions the token is the name itself: with new tracking on,
        // "level_up" is sent as "level_up".
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return eventName;
        }
        // Reached only after invalidEventName passed, so the key was in the map when checked.
        return mEventsMap.get(eventName);
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        mEventsMap = eventsMap;
    }

    private static void addParams(AdjustEvent event, Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is sent as text: 3 becomes "3" and null becomes "null".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        if (invalidEventName(eventName)) {
            Log.e(UnionAdjust.TAG, "invalid event name :" + eventName);
            return;
        }
        AdjustEvent event = new AdjustEvent(getEventToken(eventName));
        addParams(event, params);
        Adjust.trackEvent(event);
        Logger.print(UnionAdjust.TAG, "TrackEvent - trackEvent", eventName, event.getEventToken());
    }

    public void trackRevenueEvent(String eventName, double revenue, String currency, Map<String, Object> params) {
        // Zero or negative revenue and an empty currency are rejected before the name check.
        if (TextUtils.isEmpty(currency) || revenue <= 0) {
            Log.e(UnionAdjust.TAG, "Missing Event Token or Currency");
            return;
        }
        if (invalidEventName(eventName)) {
            Log.e(UnionAdjust.TAG, "invalid event name :" + eventName);
            return;
        }
        AdjustEvent event = new AdjustEvent(getEventToken(eventName));
        // Runs only after the checks above, so the revenue here is always positive and the
        // currency non-empty.
        event.setRevenue(revenue, currency);
        addParams(event, params);
        Adjust.trackEvent(event);
    }

    /**
     * The special event's value is the Adjust token; it is sent executeTimes times.
     */
    public void trackSpecialEvent(SDKSpecialEvent specialEvent, Map<String, Object> params) {
        if (specialEvent == null || TextUtils.isEmpty(specialEvent.eventValue)) {
            Log.e(UnionAdjust.TAG, "adjust invalid trackSpecialEvent");
            return;
        }
        // executeTimes of 0 or below sends nothing; 3 sends three identical events with the same
        // parameters.
        for (int i = 0; i < specialEvent.executeTimes; i++) {
            AdjustEvent event = new AdjustEvent(specialEvent.eventValue);
            addParams(event, params);
            Adjust.trackEvent(event);
        }
    }
}
