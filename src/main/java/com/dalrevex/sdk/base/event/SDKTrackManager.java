/*
 * Sends each event to the tracker plugins, the channel manager and the SDK's log upload, renaming
 * it per tracker where a map applies. The singleton shares two settings supplied from outside: the
 * name maps and the purchase amount tiers. Both stay null until they are set, in which case names
 * pass through unchanged and no tier event fires. Every public method ends in track,
 * trackRevenueEvent, thirdOnly or uploadLog. Each plugin call runs inside safely, so one plugin's
 * exception is logged and the others still run. The tracker list is rebuilt on every call from the
 * plugin singletons and the current eventBody.
 */
package com.dalrevex.sdk.base.event;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginBase;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginHms;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionPreEventParams;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.LogUtils;
import com.dalrevex.sdk.event.LogValue;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadLogs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one place events leave the SDK: to the trackers of the plugins (Adjust, Facebook, Firebase,
 * AppsFlyer, HMS), to the channel, and to the SDK's own log upload (/sdklog/v1/).
 */
public class SDKTrackManager {
    /**
     * The SDK's name of a completed purchase; union_events.json maps it per tracker.
     */
    public static final String EVENT_PURCHASE = "purchase";
    /**
     * The SDK's name of a new account.
     */
    public static final String EVENT_REGISTER = "complete_registration";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile SDKTrackManager INSTANCE;
    /**
     * Turns a key, the device log values and the data into the string that uploadLog sends.
     */
    private final LogUtils logUtils = new LogUtils();
    /**
     * Null until setEventBody runs. Until then, trackers() gives every tracker a null name map.
     */
    private SDKEventBody eventBody;
    /**
     * specialEventsFor takes the first entry in iteration order that the amount reaches, so the
     * map's comparator must put the highest amount first. With plain String ordering, "100" would
     * come before "50".
     */
    private TreeMap<String, HashMap<String, SDKSpecialEvent>> specialEventBody;

    private SDKTrackManager() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two instances.
     */
    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The event-name maps of union_events.json.
     */
    public void setEventBody(SDKEventBody eventBody) {
        // Read again on every trackers() call, so a new body applies from the next event on.
        this.eventBody = eventBody;
    }

    /**
     * union_special_events.json: purchase amounts (highest first) to each tracker's special event.
     */
    public void setSpecialEventBody(TreeMap<String, HashMap<String, SDKSpecialEvent>> specialEventBody) {
        this.specialEventBody = specialEventBody;
    }

    /**
     * An SDK event: to the trackers, the channel and the own log.
     */
    public void trackEvent(Context context, String eventName) {
        track(context, eventName, new HashMap<String, Object>());
    }

    /**
     * A game event with its parameters: to the trackers, the channel and the own log.
     */
    public void trackEvent(Context context, String eventName, UnionEventParams params) {
        // The copy keeps later changes to the game's map away from the trackers. A null argument
        // becomes an empty map.
        track(context, eventName, params == null ? new HashMap<String, Object>() : new HashMap<>(params));
    }

    public void trackRegisterEvent(Context context) {
        // The registration name is renamed per tracker like any other event when a map covers it.
        trackEvent(context, EVENT_REGISTER);
    }

    /**
     * A completed purchase: revenue to each tracker, then the special event of the highest amount
     * tier the purchase reaches, then the channel and the own log.
     */
    public void trackRevenueEvent(final Context context, final UnionPay unionPay) {
        // A null payment sends nothing anywhere, not even to the own log.
        if (unionPay == null) {
            return;
        }
        for (final Tracker tracker : trackers()) {
            // The revenue call gets each tracker's mapped name for "purchase".
            final String name = tracker.name(EVENT_PURCHASE);
            safely(tracker, new Runnable() {
                @Override
                public void run() {
                    tracker.plugin.trackRevenueEvent(context, name, unionPay);
                }
            });
        }
        // Example: with tiers ordered 100, 50, 10, an amount of 60 picks the 50 tier, and an
        // amount of 5 reaches no tier and gives null.
        final HashMap<String, SDKSpecialEvent> specialEvents = specialEventsFor(unionPay.getAmount());
        if (specialEvents != null) {
            for (final Tracker tracker : trackers()) {
                // The tier is looked up by the tracker key ("adjust", "facebook", "firebase",
                // "appsflyer", "hms"). A tracker without an entry gets no special event.
                final SDKSpecialEvent specialEvent = specialEvents.get(tracker.key);
                if (specialEvent != null) {
                    safely(tracker, new Runnable() {
                        @Override
                        public void run() {
                            tracker.plugin.trackSpecialRevenueEvent(context, specialEvent, new HashMap<String, Object>());
                        }
                    });
                }
            }
        }
        // The channel and the own log get the unmapped name "purchase" and only these three
        // fields.
        HashMap<String, Object> data = new HashMap<>();
        data.put("amount", unionPay.getAmount());
        data.put("currency", unionPay.getCurrency());
        data.put("skuId", unionPay.getSkuId());
        ChannelManager.getInstance().trackEvent(context, EVENT_PURCHASE, data);
        uploadLog(context, EVENT_PURCHASE, data);
    }

    /**
     * Only to the own log.
     */
    public void trackParamOnlyLog(Context context, String key) {
        uploadLog(context, key, new HashMap<String, Object>());
    }

    /**
     * Only to the own log, with its data.
     */
    public void trackParamOnlyLog(Context context, String key, HashMap<String, Object> data) {
        uploadLog(context, key, data);
    }

    /**
     * A user-centre screen or click, only to the own log.
     */
    public void userCenterTrackLog(Context context, String key) {
        uploadLog(context, key, new HashMap<String, Object>());
    }

    /**
     * A game event that only the own log receives.
     */
    public void logEventOnlySelf(Context context, String eventName, UnionEventParams params) {
        // Copies like trackEvent, but it skips the trackers and the channel.
        uploadLog(context, eventName, params == null ? new HashMap<String, Object>() : new HashMap<>(params));
    }

    /**
     * A server-prepared event, only to AppsFlyer, Facebook and Firebase, each with its own
     * parameters.
     */
    public void trackThirdParamOnlyLog(final Context context, final UnionPreEventParams params) {
        // A null argument is ignored.
        if (params == null) {
            return;
        }
        // Only these three plugins are called, each with the same unmapped eventName and its own
        // parameter object. A null object becomes an empty map, and neither the channel nor the
        // own log is called.
        thirdOnly(context, PluginAppsFlyer.getInstance(), params.eventName, params.appsflyer);
        thirdOnly(context, PluginFacebook.getInstance(), params.eventName, params.facebook);
        thirdOnly(context, PluginFirebase.getInstance(), params.eventName, params.firebase);
    }

    /**
     * A plugin's exception is logged with the plugin's class name, and the next plugin still runs.
     */
    private void thirdOnly(final Context context, final PluginBase plugin, final String eventName, JsonObject params) {
        final HashMap<String, Object> map = toMap(params);
        try {
            plugin.trackEvent(context, eventName, map);
        } catch (Exception e) {
            Logger.print("SDKTrackManager - trackThirdParamOnlyLog", plugin.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Numbers become Double and other primitives become String, so true becomes "true". Arrays,
     * objects and JSON null are handed to GsonUtils.toJson. Example: {"level":5,"ok":true} gives
     * level 5.0 and ok "true".
     */
    private static HashMap<String, Object> toMap(JsonObject params) {
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    map.put(entry.getKey(), value.getAsDouble());
                } else if (value.isJsonPrimitive()) {
                    map.put(entry.getKey(), value.getAsString());
                } else {
                    map.put(entry.getKey(), GsonUtils.toJson(value));
                }
            }
        }
        return map;
    }

    /**
     * Each tracker gets the name from its own map. The channel and the own log get the SDK's name
     * and the caller's map itself, not a copy.
     */
    private void track(final Context context, String eventName, final HashMap<String, Object> params) {
        for (final Tracker tracker : trackers()) {
            final String name = tracker.name(eventName);
            safely(tracker, new Runnable() {
                @Override
                public void run() {
                    // Each tracker gets its own copy, as some add entries to the map
                    tracker.plugin.trackEvent(context, name, new HashMap<>(params));
                }
            });
        }
        // Runs after all trackers, and it sees none of their additions because they changed only
        // their copies.
        ChannelManager.getInstance().trackEvent(context, eventName, params);
        uploadLog(context, eventName, params);
    }

    /**
     * The special events of the highest amount tier at or below the amount, or null.
     */
    private HashMap<String, SDKSpecialEvent> specialEventsFor(double amount) {
        // Until setSpecialEventBody runs there are no tiers, so no special event fires.
        if (specialEventBody == null) {
            return null;
        }
        for (Map.Entry<String, HashMap<String, SDKSpecialEvent>> tier : specialEventBody.entrySet()) {
            try {
                // Because the comparison is >=, an amount equal to a tier's key counts: 50.0
                // matches key "50".
                if (amount >= Double.parseDouble(tier.getKey())) {
                    return tier.getValue();
                }
            } catch (NumberFormatException e) {
                // A key that is not a number is skipped with a log line, and later tiers are still
                // checked.
                Logger.print("SDKTrackManager - special event tier is not a number", tier.getKey());
            }
        }
        return null;
    }

    /**
     * Builds a fresh LogValue from the context for each upload.
     */
    private void uploadLog(Context context, String key, HashMap<String, Object> data) {
        try {
            String logs = logUtils.generateLogEntityList(key, new LogValue(context), data);
            // The answer is ignored. Any exception while building or sending is logged with the
            // key and never reaches the caller.
            UnionHttpApi.uploadLogs(context, new UploadLogs(logs), new DispatcherSuccess<String>() {
                @Override
                public void onSuccess(String message, String data) {
                }
            }, new TypeToken<Resp<String>>() {
            });
        } catch (Exception e) {
            Logger.print("SDKTrackManager - uploadLog", key, e.getMessage());
        }
    }

    /**
     * Only Exception is caught; an Error still propagates to the caller.
     */
    private static void safely(Tracker tracker, Runnable runnable) {
        // One tracker's refusal (e.g. an invalid amount) must not stop the others or the caller
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.print("SDKTrackManager", tracker.key, e.getMessage());
        }
    }

    private Tracker[] trackers() {
        // Read once into a local, so all four trackers use the same body even if setEventBody runs
        // during the call.
        SDKEventBody body = eventBody;
        // Plugins are called in this order. hms never gets a name map, so it always receives the
        // SDK's names.
        return new Tracker[]{
                new Tracker("adjust", PluginAdjust.getInstance(), body == null ? null : body.adjust),
                new Tracker("facebook", PluginFacebook.getInstance(), body == null ? null : body.facebook),
                new Tracker("firebase", PluginFirebase.getInstance(), body == null ? null : body.firebase),
                new Tracker("appsflyer", PluginAppsFlyer.getInstance(), body == null ? null : body.appsflyer),
                new Tracker("hms", PluginHms.getInstance(), null)};
    }

    /**
     * A plugin with its key in the event files and its name map.
     */
    private static class Tracker {
        /**
         * The same key selects the tracker's entry in a special-event tier and appears in failure
         * logs.
         */
        final String key;
        final PluginBase plugin;
        /**
         * May be null when no body is set or the body lacks this tracker's map.
         */
        final Map<String, String> names;

        Tracker(String key, PluginBase plugin, Map<String, String> names) {
            this.key = key;
            this.plugin = plugin;
            this.names = names;
        }

        /**
         * The name this tracker gets. Without the new event tool each tracker maps names itself;
         * with it the trackers take names as given, so the map is applied here.
         */
        String name(String eventName) {
            // Example: with a map from "purchase" to "Purchase", the tracker gets "Purchase" only
            // while newTrackEventEnable() is true. Otherwise it gets "purchase".
            if (names != null && names.containsKey(eventName) && SDKEventManager.getInstance().newTrackEventEnable()) {
                return names.get(eventName);
            }
            return eventName;
        }
    }
}
