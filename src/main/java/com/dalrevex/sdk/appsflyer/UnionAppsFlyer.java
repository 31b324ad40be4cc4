/*
 * Wraps the AppsFlyer SDK behind static calls that share three static fields. init registers a
 * conversion listener and sets debug logging and the customer user id. Unless the UNION_EU_TYPE
 * metadata is "1", init also starts the SDK at once with non-GDPR consent. start runs init if
 * needed and, when the SDK was not already started, applies the caller's GDPR consent and starts
 * it. Attribution from KOL media sources is kept in memory and in a file cache under
 * "kol_appsflyer" for getAttributionString, and the track methods delegate to the TrackEvent
 * singleton.
 */
package com.dalrevex.sdk.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.appsflyer.analytics.TrackEvent;
import com.dalrevex.sdk.appsflyer.features.AdditionalFeatures;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;
import java.util.Map;

public class UnionAppsFlyer {
    public static final String TAG = "plugin-appsflyer";

    /**
     * JSON attribution from the latest KOL conversion in this process; null until one arrives or
     * after cleanAttributionData.
     */
    private static String attributionString;
    /**
     * isInit is set once init finishes; isStart is set just before each AppsFlyer start call, so
     * start() returns early once either method has started the SDK.
     */
    private static boolean isInit;
    private static boolean isStart;

    public static String appsFlyerUID(Context context) {
        return AdditionalFeatures.getAppsFlyerUID(context);
    }

    public static void cleanAttributionData(Context context) {
        // Clears both copies, so getAttributionString can no longer fall back to a cached value.
        attributionString = null;
        Cache.getInstance().getFileCache(context).remove("kol_appsflyer");
    }

    /**
     * The in-memory value wins. When it is null or empty, as after a restart before any new
     * conversion arrives, the value written to the file cache is read instead.
     */
    public static String getAttributionString(Context context) {
        if (TextUtils.isEmpty(attributionString)) {
            return Cache.getInstance().getFileCache(context).readString("kol_appsflyer");
        }
        return attributionString;
    }

    public static void init(final Context context, final String devKey, boolean isDebug, final String userId) {
        // A null or empty dev key throws before anything reaches AppsFlyer.
        if(TextUtils.isEmpty(devKey)) {
            throw new IllegalArgumentException("Missing Dev Key");
        }
        Logger.print(TAG, "init", devKey);
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                    Logger.print(TAG, "onAppOpenAttribution", entry.getKey(), entry.getValue());
                }
            }
            @Override
            public void onAttributionFailure(final String errorMessage) {
                Logger.print(TAG, "onAttributionFailure", errorMessage);
            }
            @Override
            public void onConversionDataFail(final String errorMessage) {
                Logger.print(TAG, "onConversionDataFail", errorMessage);
            }
            @Override
            public void onConversionDataSuccess(final Map<String, Object> conversionData) {
                for (Map.Entry entry : conversionData.entrySet()) {
                    Logger.print(TAG, "归因回传变化 toString: ", entry.getKey(), entry.getValue());
                }
                // Only KOL media sources are kept as attribution data
                if(conversionData!=null&&conversionData.get("media_source")!=null&& conversionData.get("media_source") instanceof String&&((String) conversionData.get("media_source")).toLowerCase().startsWith("kol")){
                    // Example: media_source "KOL_Spring" lowercases to "kol_spring" and passes the
                    // check. The object gets network "KOL_Spring", campaign from af_adset,
                    // adgroup, an empty creative, and the whole conversion map as JSON under
                    // extra.
                    JsonObject appsFlyer=new JsonObject();
                    appsFlyer.addProperty("network",conversionData.get("media_source")==null?"":String.valueOf(conversionData.get("media_source")));
                    appsFlyer.addProperty("campaign",conversionData.get("af_adset")==null?"":String.valueOf(conversionData.get("af_adset")));
                    appsFlyer.addProperty("adgroup",conversionData.get("adgroup")==null?"":String.valueOf(conversionData.get("adgroup")));
                    appsFlyer.addProperty("creative","");
                    appsFlyer.addProperty("extra", GsonUtils.toJson(conversionData));
                    attributionString = appsFlyer.toString();
                    // The file cache copy is written through the application context and lets
                    // getAttributionString return the data after the in-memory field is lost.
                    Cache.getInstance().getFileCache(context.getApplicationContext()).writeString("kol_appsflyer",appsFlyer.toString());
                }
            }
        },context);
        if (isDebug) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // set your user's ID
        AppsFlyerLib.getInstance().setCustomerUserId(userId);

        isInit = true;
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.appsflyer", "3.3.31", "SDK_VERSION", AppsFlyerLib.getInstance().getSdkVersion());
        String euType = MetaData.getInstance(context).getValue("UNION_EU_TYPE");
        Logger.print(TAG, "init", "euType", euType);
        // Any value other than "1", including missing metadata, counts as a non-GDPR user, so
        // consent is set that way and the SDK starts now. With "1", starting is left to start(),
        // which can pass GDPR consent.
        if (TextUtils.isEmpty(euType) || !TextUtils.equals(euType, "1")) {
            AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forNonGDPRUser());
            Logger.print(TAG, "init success to start");
            // This is set before start is called, so a later start() returns at its isStart check.
            isStart = true;
            AppsFlyerLib.getInstance().start(context.getApplicationContext(), devKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Logger.print(TAG, "start - onSuccess");
                }
                @Override
                public void onError(int code, String message) {
                    Logger.print(TAG, "onError", "Launch failed to be sent:\n" +
                            "Error code: " + code + "\n"
                            + "Error description: " + message);
                }
            });
        }
    }

    /**
     * Runs init first if needed. Unless UNION_EU_TYPE is "1", init has already started the SDK
     * with non-GDPR consent, and this method returns at the isStart check.
     */
    public static void start(final Context context, final String devKey, boolean isDebug, final String userId, boolean forGDPRUser, boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        if(TextUtils.isEmpty(devKey)) {
            throw new IllegalArgumentException("Missing Dev Key");
        }

        Logger.print(TAG, "start", devKey, isDebug, userId, forGDPRUser, hasConsentForDataUsage, hasConsentForAdsPersonalization);
        // init runs only if it has not completed before. With UNION_EU_TYPE other than "1" it also
        // starts the SDK, which makes the isStart check below return.
        if(!isInit) {
            init(context, devKey, isDebug, userId);
        }

        if(isStart) {
            Logger.print(TAG, "is started");
            return;
        }

        // GDPR consent carries the caller's two flags; otherwise consent is marked non-GDPR,
        // matching what init uses.
        if (forGDPRUser) {
            AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization));
        } else {
            AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forNonGDPRUser());
        }
        Logger.print(TAG, "start to call start");
        isStart = true;
        // Unlike init, this call passes the given context rather than its application context.
        AppsFlyerLib.getInstance().start(context, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.print(TAG, "start - onSuccess");
            }
            @Override
            public void onError(int code, String message) {
                Logger.print(TAG, "onError", "Launch failed to be sent:\n" +
                        "Error code: " + code + "\n"
                        + "Error description: " + message);
            }
        });
    }


    /**
     * All three track methods forward to the TrackEvent singleton, which checks and maps event
     * names.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        TrackEvent.getInstance().trackEvent(context, eventName, eventValues);
    }

    public static void trackRevenueEvent(Context context, String eventName, double revenue, String currency, Map<String, Object> eventValues) {
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, revenue, currency, eventValues);
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> eventValues) {
        TrackEvent.getInstance().trackSpecialEvent(context,specialEvent,eventValues);
    }
}
