/*
 * Adjust analytics plugin built on PluginBase: a lazily created singleton whose operations are
 * wrapped in PluginBase's enableDoing. Its enable() requires both the base dependency check and a
 * non-empty ADJUST_TOKEN meta-data value. initApplication reads the environment, token, platform
 * and a device UUID to initialize UnionAdjust, and initActivity installs the server-supplied
 * event-name mapping. Lifecycle, tracking and revenue calls go to UnionAdjust static methods,
 * while relationThirdId uploads the Adjust ID for a user and records success in a file-cache flag.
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
import com.dalrevex.sdk.adjust.UnionAdjust;
import com.dalrevex.sdk.adjust.analytics.TrackEvent;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.uuid.UnionUUID;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadAdjustId;

import java.util.HashMap;

public class PluginAdjust extends PluginBase {
    private static PluginAdjust INSTANCE = null;

    private PluginAdjust(Context context) {
        super(context);
    }

    public static PluginAdjust getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdjust.class) {
                if (INSTANCE == null) {
                    // Double-checked creation, built from LifecycleCallback.CREATE's application
                    // context on first use.
                    INSTANCE = new PluginAdjust(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    public void cleanAttributionData(final Context context) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Passes the application context even when an Activity is given.
                UnionAdjust.cleanAttributionData(context.getApplicationContext());
            }
        });
    }

    @Override
    public boolean enable(Context context) {
        // 是否设置appToken
        String appToken = MetaData.getInstance(context).getValue("ADJUST_TOKEN");
        // Both conditions must hold, and the token is re-read from meta-data on every call; for
        // example, UnionAdjust present but ADJUST_TOKEN missing gives false.
        return super.enable(context) && !TextUtils.isEmpty(appToken);
    }

    public String getAttributionString(Activity activity) {
        // Returns null when disabled, so callers must handle a missing attribution string.
        if (enable(activity.getApplicationContext())) {
            return UnionAdjust.getAttributionString(activity.getApplicationContext());
        }
        return null;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.adjust.UnionAdjust";
    }

    @Override
    public void initApplication(final Application application, Activity activity, Dispatcher<JsonObject> basicsDispatcher) {

        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAdjust - initApplication doing");

                Context context = application.getApplicationContext();
                String env = MetaData.getInstance(context).getValue("UNION_ENV");
                // Only sandbox and feature count as test; any other value, including a missing one
                // (null), gives isTest false.
                boolean isTest = "sandbox".equals(env) || "feature".equals(env);

                String adjustAppToken = MetaData.getInstance(context).getValue("ADJUST_TOKEN");
                // An empty token makes doing() throw IllegalArgumentException rather than skipping
                // initialization silently.
                if (TextUtils.isEmpty(adjustAppToken)) {
                    throw new IllegalArgumentException("Adjust Token is not set");
                }

                String gamePlatform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
                String uuid = UnionUUID.getUuid(context);
                UnionAdjust.init(context, adjustAppToken, gamePlatform, uuid, isTest);
            }
        });
    }

    @Override
    public void initActivity(final Activity activity, final SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // The mapping is replaced only when the body carries a non-empty adjust map; a
                // null or empty one keeps the current mapping.
                if (eventBody != null && eventBody.adjust != null && eventBody.adjust.size() > 0) {
                    // 设置事件映射
                    TrackEvent.getInstance().setEventsMap(eventBody.adjust);
                }
            }
        });

    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    public void onPause(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // UnionAdjust's pause and resume take no arguments, so the Activity is used only
                // for the enable check.
                UnionAdjust.onPause();
            }
        });

    }

    public void onResume(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionAdjust.onResume();
            }
        });
    }

    @Override
    public void preLoad(Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // The returned ID is not used here.
                UnionAdjust.adjustId();
            }
        });
    }


    @Override
    public void relationThirdId(final Context context, String url, final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginAdjust - relationThirdId doing");
                final String adjustId = UnionAdjust.adjustId();

                // With no Adjust ID yet, nothing is uploaded and no flag is written, so a later
                // call tries again.
                if (TextUtils.isEmpty(adjustId)) {
                    return;
                }

                // The key pairs the user with the Adjust ID; for example, user 42 with ID abc
                // gives adjust-42-abc, and that pair is skipped once a success has been recorded.
                final String flagKey = String.format("adjust-%s-%s", userId, adjustId);
                if (Cache.getInstance().getFileCache(context).readBoolean(flagKey, false)) {
                    return;
                }

                DispatcherSuccess<None> dispatcherSuccess = new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String message, None data) {
                        // The flag is written only on success, so a failed upload is retried on
                        // the next call.
                        Cache.getInstance().getFileCache(context).writeBoolean(flagKey, true);
                    }
                };

                // The TypeToken tells the HTTP layer to parse the response as Resp<None>.
                UnionHttpApi.uploadAdjustId(context, new UploadAdjustId(userId, adjustId), dispatcherSuccess, new TypeToken<Resp<None>>() {
                });
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty mutable map, so a single path handles both overloads.
        trackEvent(context, eventName, new HashMap<>());
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAdjust.trackEvent(context, eventName, params);
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double eventValue, String currency, double unionValue, HashMap<String, Object> parameters) {

    }

    @Override
    public void trackRevenueEvent(Context context, final String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only amount and currency are taken from UnionPay, sent with an empty parameter
                // map; a null unionPay throws inside doing().
                UnionAdjust.trackRevenueEvent(eventName, unionPay.getAmount(), unionPay.getCurrency(), new HashMap<String, Object>(0));
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(final Context context,
                                         final SDKSpecialEvent event,
                                         final HashMap<String, Object> parameters) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // A null event is logged and dropped without reaching UnionAdjust.
                if (event != null) {
                    if (parameters != null) {
                        // Writes the event name with value 1 into the caller's own map, so the
                        // caller sees that entry afterwards; null parameters go through unchanged.
                        parameters.put(event.eventName, 1);
                    }
                    UnionAdjust.trackSpecialEvent(context, event, parameters);
                } else {
                    Log.e("TAG", "adjust trackSpecialRevenueEvent invalid: ");
                }
            }
        });

    }
}
