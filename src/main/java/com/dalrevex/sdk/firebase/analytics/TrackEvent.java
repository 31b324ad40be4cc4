/*
 * Wraps FirebaseAnalytics in a lazily created singleton, and every method gets the analytics
 * instance through getLogger. Names in UnionConstants.SDK_EVENT_LIST are logged as given, as is
 * any name when SDKEventManager's new-tracking flag is on. Otherwise the name must be a key of the
 * map from setEventsMap and its mapped value is logged instead; unmapped names are rejected with
 * an error log. Parameter maps are copied into a Bundle that keeps only Double, Integer, Long and
 * String values. Consent is set either all-granted by setInitConsent or from a list of typed items
 * by setConsent.
 */
package com.dalrevex.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TrackEvent {
    private static TrackEvent instance;
    /**
     * Created from the Context of the first caller and reused for all later calls.
     */
    private FirebaseAnalytics logger;
    /**
     * Null until setEventsMap is called; while it is null and the flag is off, every name outside
     * SDK_EVENT_LIST is invalid.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    /**
     * Translates a name using the same condition as invalidEventName. For example, with the flag
     * off and a map {"buy": "purchase_x"}, "buy" is logged as "purchase_x".
     * trackSpecialRevenueEvent calls this without the validity check, so there an unmapped name
     * gives null, or "unknown" when no map is set.
     */
    private String getEventValue(String eventName) {
        if (!UnionConstants.SDK_EVENT_LIST.contains(eventName) && !SDKEventManager.getInstance().newTrackEventEnable()) {
            return mEventsMap == null ? "unknown" : mEventsMap.get(eventName);
        }
        return eventName;
    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    /**
     * The first call also attaches a listener that only logs the app instance id; later calls
     * return the cached instance.
     */
    private FirebaseAnalytics getLogger(Context context) {
        if (logger == null) {
            logger = FirebaseAnalytics.getInstance(context);
            logger.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                public void onComplete(Task<String> task) {
                    Logger.print("TrackEvent - onComplete", "piiiis");
                    if (task.isSuccessful()) {
                        Logger.print("TrackEvent - onComplete", task.getResult());
                    }
                }
            });
        }
        return logger;
    }

    /**
     * True only when the name is outside SDK_EVENT_LIST, the new-tracking flag is off, and the
     * name is not a key of mEventsMap. A name that passes therefore always has a mapping in
     * getEventValue.
     */
    private boolean invalidEventName(String eventName) {
        boolean mapped = false;
        if (!UnionConstants.SDK_EVENT_LIST.contains(eventName) && !SDKEventManager.getInstance().newTrackEventEnable()) {
            if (mEventsMap != null && mEventsMap.containsKey(eventName)) {
                mapped = true;
            }
            return !mapped;
        }
        return false;
    }

    /**
     * Adds the caller's listener to the instance id task; the result arrives asynchronously.
     */
    public void getAppInstanceId(Context context, OnCompleteListener<String> onCompleteListener) {
        getLogger(context).getAppInstanceId().addOnCompleteListener(onCompleteListener);
    }

    /**
     * A null list does nothing. An item whose type is one of the four known strings maps value 1
     * to DENIED and any other value to GRANTED; empty or unknown types are skipped. A later
     * duplicate overwrites an earlier one in the EnumMap. For example, [ad_storage=1,
     * analytics_storage=0] sets AD_STORAGE DENIED and ANALYTICS_STORAGE GRANTED and leaves the
     * other two types out of the map.
     */
    public void setConsent(Context context, List<ConsentModeItemRequest> list) {
        if (list != null) {
            Map<ConsentType, ConsentStatus> enumMap = new EnumMap<>(ConsentType.class);
            for (ConsentModeItemRequest consentModeItemRequest : list) {
                if (!TextUtils.isEmpty(consentModeItemRequest.type)) {
                    if (TextUtils.equals(consentModeItemRequest.type, "ad_storage")) {
                        Logger.print("TrackEvent - setConsent", "ad_storage", consentModeItemRequest.value ==
                                1 ? ConsentStatus.DENIED : ConsentStatus.GRANTED);
                        enumMap.put(ConsentType.AD_STORAGE, consentModeItemRequest.value ==
                                1 ? ConsentStatus.DENIED : ConsentStatus.GRANTED);
                    } else if (TextUtils.equals(consentModeItemRequest.type, "ad_personalization")) {
                        Logger.print("TrackEvent - setConsent", "ad_personalization", consentModeItemRequest.value ==
                                1 ? ConsentStatus.DENIED :
                                ConsentStatus.GRANTED);
                        enumMap.put(ConsentType.AD_PERSONALIZATION, consentModeItemRequest.value == 1 ? ConsentStatus.DENIED
                                : ConsentStatus.GRANTED);
                    } else if (TextUtils.equals(consentModeItemRequest.type, "ad_user_data")) {
                        Logger.print("TrackEvent - setConsent", "ad_user_data", consentModeItemRequest.value == 1
                                ? ConsentStatus.DENIED : ConsentStatus.GRANTED);
                        enumMap.put(ConsentType.AD_USER_DATA, consentModeItemRequest.value == 1 ? ConsentStatus.DENIED :
                                ConsentStatus.GRANTED);
                    } else if (TextUtils.equals(consentModeItemRequest.type, "analytics_storage")) {
                        Logger.print("TrackEvent - setConsent", "analytics_storage", consentModeItemRequest.value ==
                                1 ? ConsentStatus.DENIED : ConsentStatus.GRANTED);
                        enumMap.put(ConsentType.ANALYTICS_STORAGE, consentModeItemRequest.value == 1 ? ConsentStatus.DENIED :
                                ConsentStatus.GRANTED);
                    }
                }
            }
            // Called even when no item matched, in which case an empty map is passed.
            getLogger(context).setConsent(enumMap);
        }
    }

    /**
     * Stores the reference as given; replacing it changes which names are valid and what they are
     * logged as.
     */
    public void setEventsMap(Map<String, String> map) {
        mEventsMap = map;
    }

    public void setInitConsent(Context context) {
        Map<ConsentType, ConsentStatus> enumMap = new EnumMap<>(ConsentType.class);
        enumMap.put(ConsentType.AD_STORAGE, ConsentStatus.GRANTED);
        enumMap.put(ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED);
        enumMap.put(ConsentType.AD_USER_DATA, ConsentStatus.GRANTED);
        enumMap.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED);
        Logger.print("TrackEvent - setInitConsent", "ad_storage", ConsentStatus.GRANTED, "ad_personalization",
                ConsentStatus.GRANTED, "ad_user_data", ConsentStatus.GRANTED, "analytics_storage", ConsentStatus.GRANTED);
        getLogger(context).setConsent(enumMap);
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> paramMap) {
        if (invalidEventName(eventName)) {
            Log.e("plugin-firebase", "invalid event name :" + eventName);
            return;
        }
        Bundle bundle = new Bundle();
        // Values of other types, such as Float or Boolean, are dropped without notice. Numbers are
        // round-tripped through toString and parsed back to the same type.
        if (paramMap != null && !paramMap.isEmpty()) {
            for (Entry<String, Object> entry : paramMap.entrySet()) {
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
        getLogger(context).logEvent(getEventValue(eventName), bundle);
    }

    /**
     * value goes to VALUE and amount to PRICE. The param map is copied afterwards, so a key equal
     * to one of those parameter names overwrites it.
     */
    public void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double value,
                                     HashMap<String, Object> paramMap) {
        if (invalidEventName(eventName)) {
            Log.e("plugin-firebase", "invalid event name :" + eventName);
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, amount);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            if (paramMap != null && !paramMap.isEmpty()) {
                for (Entry<String, Object> entry : paramMap.entrySet()) {
                    Object paramValue = entry.getValue();
                    if (paramValue instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(paramValue.toString()));
                    } else if (paramValue instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(paramValue.toString()));
                    } else if (paramValue instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(paramValue.toString()));
                    } else if (paramValue instanceof String) {
                        bundle.putString(entry.getKey(), paramValue.toString());
                    }
                }
            }
            getLogger(context).logEvent(getEventValue(eventName), bundle);
            return;
        }
    }

    /**
     * The same amount is written to both VALUE and PRICE; for example, 4.99 gives value 4.99 and
     * price 4.99.
     */
    public void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (invalidEventName(eventName)) {
            Log.e("plugin-firebase", "invalid event name :" + eventName);
        } else {
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, amount);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            getLogger(context).logEvent(getEventValue(eventName), bundle);
        }
    }

    public void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> paramMap) {
        // The error log names eventName, but the event itself is sent under eventValue and
        // bypasses the name mapping.
        if (TextUtils.isEmpty(specialEvent.eventValue)) {
            Log.e("plugin-firebase", "firebase invalid trackSpecialEvent :" + specialEvent.eventName);
            return;
        }
        Bundle bundle = new Bundle();
        if (paramMap != null && !paramMap.isEmpty()) {
            for (Entry<String, Object> entry : paramMap.entrySet()) {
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
        // Logs the same bundle executeTimes times; zero or a negative count sends nothing.
        for (int i = 0; i < specialEvent.executeTimes; ++i) {
            getLogger(context).logEvent(specialEvent.eventValue, bundle);
        }
    }

    /**
     * No validity check, though the name still goes through getEventValue, and amount fills both
     * VALUE and PRICE.
     */
    public void trackSpecialRevenueEvent(Context context, String eventName, double amount, String currency) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, amount);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        getLogger(context).logEvent(getEventValue(eventName), bundle);
    }
}
