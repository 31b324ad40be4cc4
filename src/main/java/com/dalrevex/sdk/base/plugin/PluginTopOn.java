/*
 * Adapts the TopOn ad module to the plugin interface as a lazily created singleton. Initialization
 * calls enable() directly: when the plugin is enabled, UnionTopOn.initSDK receives the dispatcher;
 * otherwise the dispatcher gets an immediate success with an empty JsonObject, so the caller still
 * receives a result. Ad loading and showing are wrapped in enableDoing with the application
 * context, while UnionTopOn receives the activity itself. isAdReady answers false when the plugin
 * is disabled. Login, tracking, activity results, preloading and id linking are empty.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.topon.UnionTopOn;

import java.util.HashMap;

public class PluginTopOn extends PluginBase {
    private static PluginTopOn INSTANCE;

    private PluginTopOn(Context context) {
        super(context);
    }

    public static PluginTopOn getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginTopOn.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginTopOn(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        // Fully qualified name of the module class this plugin wraps, supplied to PluginBase.
        return "com.dalrevex.sdk.topon.UnionTopOn";
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        Log.d("TAG", "TopOn initApplication");
        // Both branches answer the dispatcher, the enabled branch through UnionTopOn and the
        // disabled branch directly.
        if (enable(application.getApplicationContext())) {
            UnionTopOn.initSDK(application, activity, dispatcher);
        } else {
            DispatcherManager.getInstance().onSuccess(dispatcher, "Init successful", new JsonObject());
        }
    }


    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    public void loadAd(final Activity activity, final String adPlaceId, final UnionRole role, final AdLoadListener loadListener) {
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // Load results reach the caller only through loadListener, which is passed to
                // UnionTopOn unchanged.
                UnionTopOn.loadAd(activity, adPlaceId, role, loadListener);
            }
        });
    }

    public boolean isAdReady(final Activity activity, final String adPlaceId) {
        // When disabled, this returns false without touching UnionTopOn. When enabled, readiness
        // comes from UnionTopOn for the placement id alone; the activity is used only for the
        // enable check.
        if (enable(activity.getApplicationContext())) {
            return UnionTopOn.isAdReady(adPlaceId);
        } else {
            return false;
        }
    }


    public void showAd(final Activity activity, final String adPlaceId, final UnionRole role, final AdListener adListener) {
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // Show results go to adListener, passed through unchanged along with the role.
                UnionTopOn.showAd(activity, adPlaceId, role, adListener);
            }
        });
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {

    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {

    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double preRevenue, HashMap<String, Object> params) {

    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {

    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void relationThirdId(Context context, String url, String userId) {

    }

}
