/*
 * Adapts the VK module to the plugin interface as a lazily created singleton. It overrides
 * enable() so that, besides the base check, the VK_CLIENT_SECRET metadata value must be non-empty.
 * Initialization passes the Application to UnionVK.init, and login hands the caller's dispatcher
 * to UnionVK.login; both are wrapped in enableDoing. The tracking, preload, id-linking and
 * initActivity methods give enableDoing empty bodies, so they do nothing VK-specific.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.vk.UnionVK;

import java.util.HashMap;

public class PluginVK extends PluginBase {

    private static PluginVK INSTANCE;

    private PluginVK(Context context) {
        super(context);
    }

    public static PluginVK getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginVK.class) {
                if (INSTANCE == null) {
                    // The instance keeps whatever application context LifecycleCallback.CREATE
                    // supplies on the first call.
                    INSTANCE = new PluginVK(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public boolean enable(Context context) {
        // The && short-circuits, so the metadata lookup runs only when the base check passes.
        // Example: a secret that reads as null or empty makes this false even when the base check
        // is true.
        return super.enable(context) && !TextUtils.isEmpty(MetaData.getInstance(context).getValue("VK_CLIENT_SECRET"));
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginVK - initApplication doing");
                UnionVK.init(application);
            }
        });
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }


    @Override
    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // The dispatcher goes to UnionVK unchanged; this class reports no result of its
                // own.
                UnionVK.login(activity, dispatcher);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // The one-argument form forwards an empty map created with capacity 0, so both forms share
        // one path.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    /**
     * Unlike the other tracking methods, this one does not call enableDoing at all.
     */
    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double preRevenue, HashMap<String, Object> params) {
    }

    @Override
    public void trackRevenueEvent(final Context context, final String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    public void preLoad(Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    public void relationThirdId(final Context context, String url, final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    String clazzName() {
        // Fully qualified name of the module class this plugin wraps, supplied to PluginBase.
        return "com.dalrevex.sdk.vk.UnionVK";
    }
}
