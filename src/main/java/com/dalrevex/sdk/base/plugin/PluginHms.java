/*
 * Forwards SDK calls to UnionHms, and only initialization, the login event, the keep-alive
 * heartbeat and the AAID lookup do any work. A login-success event sends LOGIN_IN and starts a
 * heartbeat on the main looper that sends KEEP_ALIVE, first at once and then every five minutes.
 * The handler and runnable fields persist between calls, so each new login cancels the pending
 * heartbeat before starting another. The single instance is built lazily from the application
 * context.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.hms.UnionHms;

import java.util.HashMap;

public class PluginHms extends PluginBase {

    private static PluginHms INSTANCE;
    /**
     * 5 × 60 × 1000 = 300000 ms, the delay between KEEP_ALIVE events.
     */
    private int heartbeatCycleTime = 5 * 60 * 1000;
    /**
     * Kept in fields so the next scheduleHeartbeat call can remove the pending run.
     */
    private Runnable runnable;
    private Handler mHandler;

    private PluginHms(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy creation, the same as the other plugins, using the application context.
     */
    public static PluginHms getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginHms.class) {
                if (INSTANCE == null) {
                    Context applicationContext = LifecycleCallback.CREATE.getApplicationContext();
                    INSTANCE = new PluginHms(applicationContext);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.hms.UnionHms";
    }


    @Override
    public void initApplication(final Application application, Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginHms", "initApplication");
                final String env = MetaData.getInstance(application.getApplicationContext()).getValue("UNION_ENV");
                // Debug mode is on only when UNION_ENV is exactly "sandbox". Calling equals on the
                // literal gives false when the metadata value is null.
                boolean isDebug = "sandbox".equals(env);
                UnionHms.init(application.getApplicationContext(), isDebug);
            }
        });
    }


    @Override
    public void trackEvent(Context context, final String eventName) {
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only the login-success name is mapped, to HMS's LOGIN_IN. Every other event name
                // is dropped without any HMS call.
                switch (eventName) {
                    case "sdk_login_success":
                        UnionHms.trackEvent(context, "LOGIN_IN", params);
                        scheduleHeartbeat(context);
                        break;
                }
            }
        });
    }

    /**
     * The previous runnable is removed first, so repeated logins never leave two heartbeat chains
     * running. If no access token is stored, the old chain stays cancelled and no new one starts.
     */
    public void scheduleHeartbeat(Context context) {
        //如果重新登录的话要把原先的mHandler和runnable取消掉
        if (mHandler != null && runnable != null) mHandler.removeCallbacks(runnable);
        //如果AccessToken不存在直接返回
        if (!AuthManager.accessTokenIsExist(context)) return;
        try {
            //进行定时任务
            mHandler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.print("PluginHms - run", System.currentTimeMillis());
                    UnionHms.trackEvent(context, "KEEP_ALIVE", new HashMap<String, Object>(0));
                    // The runnable re-posts itself, which keeps the heartbeat going until
                    // removeCallbacks is called on it.
                    mHandler.postDelayed(this, heartbeatCycleTime);
                }
            };
            // A delay of 0 sends the first KEEP_ALIVE on the next main-loop pass rather than
            // waiting a full cycle.
            mHandler.postDelayed(runnable, 0);
        } catch (Exception e) {
            scheduleHeartbeat(context);
            Log.e("TAG", "Upload heartbeat log error: " + e);
        }
    }


    @Override
    public void trackPreRevenueEvent(Context context, final String eventName, final double value, final String currencyType, final double cost, final HashMap<String, Object> params) {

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
    public void trackSpecialRevenueEvent(Context context, final SDKSpecialEvent event, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    public void initActivity(Activity activity, final SDKEventBody eventBody) {

    }

    @Override
    public boolean enable(Context context) {
        return super.enable(context);

    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void relationThirdId(final Context context, final String url, final String userId) {

    }

    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    /**
     * This checks enable directly against the application context instead of using enableDoing,
     * and skips the call when the plugin is not enabled.
     */
    public void getAAid(Context context) {
        if (enable(context.getApplicationContext())) {
            UnionHms.getAAid(context);
        }
    }

}
