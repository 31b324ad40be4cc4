/*
 * Bridges the SDK's plugin calls to the AppsFlyer wrapper class UnionAppsFlyer, running each
 * action only while the plugin is enabled. One lazily created instance holds the enabled flag
 * inherited from PluginBase, and every action goes through enableDoing, which calls the enable
 * override below each time. Initialisation reads UNION_ENV to pick a debug mode, then init or one
 * of the two start methods hands the dev key and device id to the wrapper. Tracking methods
 * forward event names, parameters and amounts, and relationThirdId uploads the AppsFlyer UID for a
 * user through UnionHttpApi, remembering success in the file cache.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.appsflyer.analytics.TrackEvent;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.UploadAppsFlyerId;

import java.util.HashMap;
import java.util.List;

public class PluginAppsFlyer extends PluginBase {

    /**
     * Singleton holder, filled by getInstance on first use and not reset anywhere in this class.
     */
    private static PluginAppsFlyer INSTANCE;

    /**
     * The base constructor calls enable(context), which dispatches to the override below, so the
     * dev-key lookup already runs during construction.
     */
    private PluginAppsFlyer(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each building one. The context is
     * whatever LifecycleCallback.CREATE holds at that first call.
     */
    public static PluginAppsFlyer getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAppsFlyer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAppsFlyer(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.appsflyer.UnionAppsFlyer";
    }

    /**
     * Combines the base check, whose true result is latched in isEnable, with a dev-key test that
     * is not cached. If APPSFLYER_DEV_KEY is missing or empty, this returns false even when
     * isEnable is true, so every enableDoing call in this class is skipped.
     */
    @Override
    public boolean enable(Context context) {
        String devKey = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
        return super.enable(context) && !TextUtils.isEmpty(devKey);
    }

    /**
     * The enable check uses the context as given, while the wrapper always receives the
     * application context.
     */
    public void cleanAttributionData(Context context) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.cleanAttributionData(context.getApplicationContext());
            }
        });
    }


    /**
     * Returns an empty string rather than null when disabled, so callers cannot tell a disabled
     * plugin from an empty UID.
     */
    public String getAppsFlyerUID(Context context) {
        if (enable(context.getApplicationContext())) {
            return UnionAppsFlyer.appsFlyerUID(context.getApplicationContext());
        }
        return "";
    }

    /**
     * Returns null when disabled; otherwise it returns whatever the wrapper returns.
     */
    public String getAttributionString(Context context) {
        if (enable(context.getApplicationContext())) {
            return UnionAppsFlyer.getAttributionString(context.getApplicationContext());
        }
        return null;
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void preLoad(Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    public void onResume(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    public void onPause(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    /**
     * The upload is skipped when the AppsFlyer UID is empty. It runs at most once per user/UID
     * pair, once the server has acknowledged it.
     */
    @Override
    public void relationThirdId(Context context, String url, String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAppsFlyer - relationThirdId doing");
                // The UID is read on every call, so a new UID for the same user produces a new
                // flag key and a new upload.
                String appsFlyerUid = UnionAppsFlyer.appsFlyerUID(context);
                if (!TextUtils.isEmpty(appsFlyerUid)) {
                    // Example: userId "42" and UID "abc" give the key appsFlyer-42-abc; a null
                    // userId is formatted as "null".
                    String flagKey = String.format("appsFlyer-%s-%s", userId, appsFlyerUid);
                    boolean hadRelated = Cache.getInstance().getFileCache(context).readBoolean(flagKey, false);
                    if (!hadRelated) {
                        // The flag is written only in this success callback, so a failed upload
                        // leaves it false and the next call retries. Two calls made before the
                        // first success both upload.
                        DispatcherSuccess<None> successCallback = new DispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String message, None data) {
                                Cache.getInstance().getFileCache(context)
                                        .writeBoolean(flagKey, true);
                            }
                        };
                        UnionHttpApi.uploadAppsFlyerId(context, new UploadAppsFlyerId(userId, appsFlyerUid),
                                successCallback, new TypeToken<Resp<None>>() {
                                });
                    }
                }
            }
        });

    }


    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // The events map is replaced only by a non-empty appsflyer list; a null body, a
                // null list or an empty list leaves setEventsMap uncalled.
                if (eventBody != null && eventBody.appsflyer != null && eventBody.appsflyer.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.appsflyer);
                }
            }
        });
    }


    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAppsFlyer - initApplication doing");
                Context context = application.getApplicationContext();
                // UNION_ENV values "sandbox" and "feature" turn debug on; any other value,
                // including a missing one, leaves it off.
                String env = MetaData.getInstance(context).getValue("UNION_ENV");
                boolean isDebug = false;
                if ("sandbox".equals(env) || "feature".equals(env)) {
                    isDebug = true;
                }
                String devKey = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
                if (TextUtils.isEmpty(devKey)) {
                    // Thrown inside doing(), so it propagates out of enableDoing to the caller of
                    // initApplication.
                    throw new IllegalArgumentException("appsflyer dev key is not set");
                }
                String deviceId = Device.getDeviceId(context);
                UnionAppsFlyer.init(context, devKey, isDebug, deviceId);
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty map, so the enable check and the wrapper call exist only in the
        // three-argument overload.
        trackEvent(context, eventName, new HashMap<>(0));
    }


    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.trackEvent(context, eventName, paramsMap);
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double currencyAmount, String currency, double revenueAmount, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // currencyAmount is the amount sent, through the same wrapper method that
                // trackRevenueEvent uses.
                UnionAppsFlyer.trackRevenueEvent(context, eventName, currencyAmount, currency, paramsMap);
            }
        });
    }

    public void startNonGDPRUser(Context context) {
        // Enablement is checked against the application context, but the meta-data and device id
        // below are read with the context as passed.
        enableDoing(context.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAppsFlyer - start doing");
                String env = MetaData.getInstance(context).getValue("UNION_ENV");
                boolean isDebug = false;
                if ("sandbox".equals(env) || "feature".equals(env)) {
                    isDebug = true;
                }
                String devKey = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
                if (TextUtils.isEmpty(devKey)) {
                    throw new IllegalArgumentException("appsflyer dev key is not set");
                }
                String deviceId = Device.getDeviceId(context);
                // Key, debug and device-id preparation match initApplication. Here start gets
                // false in the position where startGDPRUser passes true, and true for both consent
                // flags that startGDPRUser derives from its list.
                UnionAppsFlyer.start(context, devKey, isDebug, deviceId,
                        false,
                        true,
                        true);

            }
        });

    }

    public void startGDPRUser(Context context, List<ConsentModeItemRequest> list) {
        enableDoing(context.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAppsFlyer - start doing");
                boolean isDebug = false;
                String env = MetaData.getInstance(context).getValue("UNION_ENV");
                if ("sandbox".equals(env) || "feature".equals(env)) {
                    isDebug = true;
                }
                String devKey = MetaData.getInstance(context).getValue("APPSFLYER_DEV_KEY");
                if (TextUtils.isEmpty(devKey)) {
                    throw new IllegalArgumentException("appsflyer dev key is not set");
                }
                String deviceId = Device.getDeviceId(context);
                // Both flags default to true, so a consent type absent from the list is treated
                // like one whose value is 2.
                boolean adUserData = true;
                boolean adPersonalization = true;

                // the last item of each consent type decides its flag
                for (ConsentModeItemRequest consent : list) {
                    // Only a value of exactly 2 sets a flag true; any other value sets it false.
                    // Example: ad_user_data=2, ad_personalization=1, ad_user_data=0 end with
                    // adUserData false and adPersonalization false. Other types are ignored, and a
                    // null list throws NullPointerException at the loop.
                    if (TextUtils.equals(consent.type, "ad_user_data")) {
                        adUserData = consent.value == 2;
                    } else if (TextUtils.equals(consent.type, "ad_personalization")) {
                        adPersonalization = consent.value == 2;
                    }
                }
                UnionAppsFlyer.start(context, devKey, isDebug, deviceId, true, adUserData, adPersonalization);

            }
        });

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // A null event is only logged; nothing is tracked.
                if (sdkSpecialEvent != null) {
                    UnionAppsFlyer.trackSpecialEvent(context, sdkSpecialEvent, paramsMap);
                } else {
                    Log.e("TAG", "adjust trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // unionPay must be non-null. Its amount and currency are forwarded with a fresh
                // empty parameter map, together with eventName as given.
                UnionAppsFlyer.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency(), new HashMap<String, Object>(0));
            }
        });
    }
}
