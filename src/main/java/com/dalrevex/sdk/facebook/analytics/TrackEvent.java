/*
 * Sends analytics events to the Facebook AppEventsLogger. A plain event name is accepted if it
 * appears in the SDK's own list or the Facebook standard list, if the global new-event switch is
 * on, or if it is a key of the optional map from setEventsMap, in which case the mapped name is
 * what gets sent. Payload maps are copied into a Bundle, keeping only Double, Integer, Long and
 * String values. When the SDK is not initialized, plain and special events become a backend log
 * entry instead; the revenue methods make no such check.
 */
package com.dalrevex.sdk.facebook.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.event.LogUtils;
import com.dalrevex.sdk.event.LogValue;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadLogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEvent {

    private static final String TAG = "plugin-facebook";

    private Context context;
    /**
     * One shared instance. Every getInstance call overwrites its context, but the logger is built
     * from whichever context is current on first use and is kept after that.
     */
    private static volatile TrackEvent instance;
    private AppEventsLogger logger;
    private static final LogUtils utils = new LogUtils();
    /**
     * Maps a caller's event name to the name sent to Facebook. It stays null until setEventsMap is
     * called.
     */
    private Map<String, String> mEventsMap;
    /**
     * Facebook standard event names, which are accepted and sent unchanged.
     */
    public static List<String> FB_SDK_EVENT_LIST = new ArrayList<String>() {
        {
            add("fb_mobile_complete_registration");
            add("fb_mobile_initiated_checkout");
            add("fb_mobile_tutorial_completion");
        }
    };

    private TrackEvent() {

    }

    /**
     * A name is invalid only when all four checks fail, so with the new-event switch on, every
     * name passes. Example: with "level_up" in neither list, the switch off and the map
     * {"level_up": "fb_level"}, the name is valid.
     */
    private boolean invalidEventName(String eventName) {
        return !UnionConstants.SDK_EVENT_LIST.contains(eventName)
                && !FB_SDK_EVENT_LIST.contains(eventName)
                && !SDKEventManager.getInstance().newTrackEventEnable()
                && (mEventsMap == null || !mEventsMap.containsKey(eventName));
    }

    /**
     * Applies the same checks in the same order. With the map example above this returns
     * "fb_level", while a name from either list comes back unchanged.
     */
    private String getEventValue(String eventName) {
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)
                || FB_SDK_EVENT_LIST.contains(eventName)
                || SDKEventManager.getInstance().newTrackEventEnable()) {
            return eventName;
        }

        if (mEventsMap == null) {
            return "unknown";
        }
        return mEventsMap.get(eventName);
    }

    public void setEventsMap(Map<String, String> map) {
        this.mEventsMap = map;
    }

    /**
     * Creates the instance with double-checked locking on the volatile field. The context
     * assignment that follows runs without the lock on every call.
     */
    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    private AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    /**
     * An event is dropped before the payload is looked at if its name fails the filter.
     */
    public void trackEvent(String eventName, HashMap<String, Object> payload) {

        if (FacebookSdk.isInitialized()) {

            if (invalidEventName(eventName)) {
                Logger.print(TAG, "TrackEvent - trackEvent", "invalid event name :" + eventName);
                return;
            }

            final String eventValue = getEventValue(eventName);

            // A null or empty payload is logged as a bare event with no parameters.
            if (payload == null || payload.isEmpty()) {
                getLogger().logEvent(eventValue);
            } else {
                Bundle bundle = new Bundle();
                // Values of any other type, such as Float, Boolean or nested maps, are skipped
                // without notice. The matched types are passed through toString and parsed back,
                // so their values are kept.
                for (Map.Entry<String, Object> entry : payload.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof String) {
                        bundle.putString(entry.getKey(), value.toString());
                    }
                }

                if (TextUtils.equals("fb_mobile_initiated_checkout", eventValue)) {
                    getLogger().logEvent(eventValue, bundle);
                } else {
                    getLogger().logEvent(eventValue, bundle);
                }
            }
        } else {
            // Sends the raw caller name, not the mapped one, under the
            // "facebook_sdk_not_initialized" entry. The upload result is ignored.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("event_name", eventName);
            String logData = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), hashMap);
            UnionHttpApi.uploadLogs(context, new UploadLogs(logData), new DispatcherSuccess<String>() {
                @Override
                public void onSuccess(String msg, String data) {

                }
            }, new TypeToken<Resp<String>>() {
            });
        }

    }

    public void trackPreRevenueEvent(double amount, String currencyType, HashMap<String, Object> payload) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827... instead of 0.1.
        BigDecimal bigDecimal = new BigDecimal(amount);
        Bundle bundle = new Bundle();
        if (payload != null && !payload.isEmpty()) {
            for (Map.Entry<String, Object> entry : payload.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Double) {
                    bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                } else if (value instanceof String) {
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
        }
        // This runs even when the SDK is not initialized. Currency.getInstance throws
        // IllegalArgumentException for any code that is not an ISO 4217 currency.
        getLogger().logPurchase(bigDecimal, Currency.getInstance(currencyType), bundle);
    }

    public void trackRevenueEvent(double amount, String currencyType) {
        BigDecimal bigDecimal = new BigDecimal(amount);
        getLogger().logPurchase(bigDecimal, Currency.getInstance(currencyType));
    }

    public void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> payload) {

        if (FacebookSdk.isInitialized()) {

            // A special event with no value is dropped with an error log; its name appears only in
            // that message.
            if (TextUtils.isEmpty(specialEvent.eventValue)) {
                Log.e(TAG, "facebook invalid trackSpecialEvent :" + specialEvent.eventName);
                return;
            }

            Bundle bundle = new Bundle();

            if (payload != null && !payload.isEmpty()) {
                for (Map.Entry<String, Object> entry : payload.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof String) {
                        bundle.putString(entry.getKey(), value.toString());
                    }
                }
            }
            // The same value and bundle are logged executeTimes times, so zero or a negative count
            // logs nothing.
            for (int i = 0; i < specialEvent.executeTimes; i++) {
                getLogger().logEvent(specialEvent.eventValue, bundle);
            }
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Unlike trackEvent, this fallback records the event value, not the caller-facing
            // name.
            hashMap.put("event_name", specialEvent.eventValue);
            String logData = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), hashMap);
            UnionHttpApi.uploadLogs(context, new UploadLogs(logData), new DispatcherSuccess<String>() {
                @Override
                public void onSuccess(String msg, String data) {

                }
            }, new TypeToken<Resp<String>>() {
            });
        }

    }

}
