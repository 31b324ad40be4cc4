/*
 * Adapts the Play Games module to the plugin interface as a lazily created singleton built from
 * LifecycleCallback.CREATE's application context. Initialization, lifecycle calls, the login-state
 * check and interactive sign-in are each wrapped in an EnableDoing handed to enableDoing, and each
 * forwards to UnionPlayGames. Sign-in results come back through a PlayGamesSignIn.SignInCallback
 * that is translated for the caller. Both sign-in paths read the client id from the
 * FIREBASE_CLIENT_ID metadata entry. Event tracking, activity results, id linking and preloading
 * are empty.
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
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.playgames.UnionPlayGames;
import com.dalrevex.sdk.playgames.authentication.PlayGamesSignIn;

import java.util.HashMap;

public class PluginPlayGames extends PluginBase {
    private static PluginPlayGames INSTANCE;

    private PluginPlayGames(Context context) {
        super(context);
    }

    public static PluginPlayGames getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginPlayGames.class) {
                if (INSTANCE == null) {
                    // The instance keeps whatever application context LifecycleCallback.CREATE
                    // supplies on the first call.
                    INSTANCE = new PluginPlayGames(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        // Fully qualified name of the module class this plugin wraps, supplied to PluginBase.
        return "com.dalrevex.sdk.playgames.UnionPlayGames";
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        Log.d("TAG", "play games initApplication");
        // Unlike PluginTopOn, this method never calls the dispatcher, so the caller gets no init
        // result from this plugin.
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.init(application.getApplicationContext());
            }
        });
    }


    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    public void onDestroy(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.onDestroy(activity);
            }
        });
    }

    public void onCreate(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.onCreate(activity);
            }
        });
    }

    /**
     * Checks the existing sign-in state and reports straight to the given callback rather than
     * through DispatcherManager. A failure passes the error code with an empty message, and a
     * success passes the server auth token as the data.
     */
    public void setAutoLoginStateCallback(Activity activity, DispatcherCallback<String> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                PlayGamesSignIn.SignInCallback callback = new PlayGamesSignIn.SignInCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        iDispatcherCallback.onFailure(errorCode, "");
                    }

                    @Override
                    public void onSuccess(String serverAuthToken) {
                        iDispatcherCallback.onSuccess("login success", serverAuthToken);
                    }
                };

                // The metadata value is passed on as MetaData returns it; nothing here checks for
                // a missing or empty client id.
                String clientIdStr = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");

                UnionPlayGames.checkLoginStatus(activity, clientIdStr, callback);
            }
        });
    }



    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        // Interactive login is handled entirely by toLogin.
        toLogin(activity, iDispatcherCallback);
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
    public void relationThirdId(Context context, String url, String userId) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {

    }

    public void toLogin(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                Log.d("TAG", "play games login");
                PlayGamesSignIn.SignInCallback callback = new PlayGamesSignIn.SignInCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        // Only error code -1 also shows a toast. Every failure reaches the
                        // dispatcher with the same fixed message and the original code.
                        if (errorCode == -1) {
                            Toaster.show(activity, "Play Games login fail，please check you Play Games App");
                        }

                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, errorCode, "Play Games login fail，please check you Play Games App");
                    }

                    @Override
                    public void onSuccess(String serverAuthToken) {
                        // The server auth token is wrapped as {"code": token} before it goes to
                        // the dispatcher.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", serverAuthToken);
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                    }
                };

                String clientIdStr = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");

                UnionPlayGames.signIn(activity, clientIdStr, callback);
            }
        });
    }

    @Override
    public void preLoad(Application application) {

    }
}
