/*
 * AdMob plugin built on PluginBase, created lazily as a singleton from LifecycleCallback.CREATE's
 * application context. initApplication hands the Application to UnionAdmob.initSDK, while loadAd
 * and showAd forward the activity, placement ID and listener to UnionAdmob. All three are wrapped
 * in PluginBase's enableDoing and are called with the application context.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.admob.UnionAdmob;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;

public class PluginAdmob extends PluginBase {

    private static PluginAdmob INSTANCE = null;

    private PluginAdmob(Context context) {
        super(context);
    }

    /**
     * Double-checked creation; the first call needs LifecycleCallback.CREATE to supply an
     * application context.
     */
    public static PluginAdmob getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdmob.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAdmob(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.admob.UnionAdmob";
    }

    @Override
    public void initApplication(final Application application, Activity activity, Dispatcher<JsonObject> basicsDispatcher) {
        // This log runs on every call, before enableDoing and regardless of its outcome, while the
        // inner log marks that the callback actually ran.
        Log.d("TAG", "Admob initApplication");
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Log.d("TAG", "Admob initsdk initApplication");
                // Receives the Application itself rather than its context.
                UnionAdmob.initSDK(application);
            }
        });
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void relationThirdId(Context context, String url, String userId) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {

    }


    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {

    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double eventValue, String currency, double unionValue, HashMap<String, Object> parameters) {

    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> parameters) {

    }


    public void loadAd(final Activity activity, final String placementId, final UnionRole role, final AdLoadListener loadListener) {

        // The enable check uses the application context, but UnionAdmob receives the Activity
        // itself, since loading is tied to that activity.
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // Loading takes the activity, the placement ID and the load listener that reports
                // the outcome.
                UnionAdmob.loadAd(activity, placementId, loadListener);
            }
        });

    }

    public void showAd(final Activity activity, final String placementId, final UnionRole role, final AdListener adListener) {

        // Same gating as loadAd, so showing depends on the same check that loading does.
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // Showing forwards the role along with the placement ID and the ad listener.
                UnionAdmob.showAd(activity, placementId, role, adListener);
            }
        });

    }

}
