/*
 * Wraps the Adjust library in static calls. init sets the environment, external device id and
 * session parameters and starts Adjust. Its attribution listener keeps KOL attributions in a
 * static field and the file cache; getAttributionString reads them back and cleanAttributionData
 * clears both. The tracking calls pass straight to the TrackEvent singleton, which needs its
 * events map set for names outside the SDK list.
 */
package com.dalrevex.sdk.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.adjust.analytics.TrackEvent;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;

/**
 * Static entry points to Adjust: start, lifecycle, the device's Adjust id, KOL attribution and
 * event tracking (names are mapped to Adjust event tokens by TrackEvent).
 */
public class UnionAdjust {
    public static final String TAG = "plugin-adjust";
    /**
     * Key of the attribution's copy in the file cache; keepAttribution, getAttributionString and
     * cleanAttributionData must all use it.
     */
    private static final String CACHE_KEY_ATTRIBUTION = "kol_adjust";

    /**
     * Last kept KOL attribution JSON; null until one arrives in this process or after
     * cleanAttributionData.
     */
    private static String attributionString;

    public static String adjustId() {
        return Adjust.getAdid();
    }

    /**
     * Clears both the in-memory value and the file copy.
     */
    public static void cleanAttributionData(Context context) {
        attributionString = null;
        Cache.getInstance().getFileCache(context).remove(CACHE_KEY_ATTRIBUTION);
    }

    /**
     * An empty in-memory value (e.g. after a restart) falls back to the copy in the file cache.
     */
    public static String getAttributionString(Context context) {
        if (TextUtils.isEmpty(attributionString)) {
            return Cache.getInstance().getFileCache(context).readString(CACHE_KEY_ATTRIBUTION);
        }
        return attributionString;
    }

    /**
     * Starts Adjust in the sandbox or production environment. Throws IllegalArgumentException on an
     * empty app token.
     */
    public static void init(final Context context, String appToken, String platform, String uuid, boolean isTest) {
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("Missing App Token");
        }
        Logger.print(TAG, "init", appToken, isTest);
        // The listener below is held by Adjust beyond this call, so it captures the application
        // context, not a possibly short-lived activity.
        final Context appContext = context.getApplicationContext();
        AdjustConfig config = new AdjustConfig(appContext, appToken,
                isTest ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        // The external device id is set even when uuid is empty, unlike the session parameter
        // below.
        config.setExternalDeviceId(uuid);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                keepAttribution(appContext, attribution);
            }
        });
        // Session callback parameters go with every Adjust session; they are added before onCreate
        // so the first session carries them.
        if (!TextUtils.isEmpty(platform)) {
            Adjust.addSessionCallbackParameter("platform", platform);
        }
        if (!TextUtils.isEmpty(uuid)) {
            Adjust.addSessionCallbackParameter("uuid", uuid);
        }
        // Starts Adjust with the finished config; changes made to config after this line would
        // come too late.
        Adjust.onCreate(config);
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.adjust", "3.3.31");
    }

    /**
     * Only KOL networks are kept, in memory and in the file cache, as the JSON the attribution
     * reward sends: network, campaign, adgroup, creative and the whole attribution as extra.
     */
    private static void keepAttribution(Context context, AdjustAttribution attribution) {
        // The network is compared lowercased: "KOL-abc" and "kol_x" are kept, while "Organic" or a
        // null network are dropped and leave the earlier value in place.
        if (attribution == null || attribution.network == null
                || !attribution.network.toLowerCase().startsWith("kol")) {
            return;
        }
        JsonObject adjust = new JsonObject();
        adjust.addProperty("network", attribution.network);
        // Missing campaign, adgroup or creative become "", so the JSON always has all five keys.
        adjust.addProperty("campaign", attribution.campaign == null ? "" : attribution.campaign);
        adjust.addProperty("adgroup", attribution.adgroup == null ? "" : attribution.adgroup);
        adjust.addProperty("creative", attribution.creative == null ? "" : attribution.creative);
        adjust.addProperty("extra", GsonUtils.toJson(attribution));
        attributionString = adjust.toString();
        // Overwrites any earlier file copy, so only the latest KOL attribution survives a restart.
        Cache.getInstance().getFileCache(context).writeString(CACHE_KEY_ATTRIBUTION, attributionString);
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        TrackEvent.getInstance().trackEvent(eventName, params);
    }

    public static void trackRevenueEvent(String eventName, double amount, String currency, HashMap<String, Object> params) {
        TrackEvent.getInstance().trackRevenueEvent(eventName, amount, currency, params);
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> params) {
        TrackEvent.getInstance().trackSpecialEvent(specialEvent, params);
    }
}
