/*
 * Singleton entry point over SDKBase and StoreApi that sends game calls to sign-in, store,
 * product-query, purchase, subscription, pre-registration-reward and one-off-purchase flows. When
 * the Play Games plugin is enabled, sign-in first asks the server whether the user is new. A new
 * user gets a silent Play Games sign-in, with an interactive sign-in as fallback, and the
 * resulting code is then exchanged with the server. Purchase-style entries register the caller's
 * dispatcher on a shared client or service before starting an activity or service, so results come
 * back to that dispatcher. Several UI-triggered entries are throttled through the inherited
 * locker.
 */
package com.dalrevex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.api.SDKBase;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.UnionOOAPService;
import com.dalrevex.sdk.billing.UnionPayActivity;
import com.dalrevex.sdk.billing.UnionPreRegisterService;
import com.dalrevex.sdk.billing.UnionReissueRewardService;
import com.dalrevex.sdk.billing.UnionSubscriptionActivity;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.clients.QueryClient;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.store.StoreApi;
import com.dalrevex.sdk.store.StoreKit;
import com.dalrevex.sdk.webview.WebDispatcher;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionSDK extends SDKBase implements StoreApi {
    /**
     * 当前限定SDK版本
     */
    @Override
    public String getSdkVersion() {
        return "3.3.31";
    }

    private UnionSDK() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile UnionSDK INSTANCE;

    public static UnionSDK getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each constructing one.
        if (INSTANCE == null) {
            synchronized (UnionSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initSDK(Application application, Activity activity,
                        final Dispatcher<JsonObject> dispatcher) {
        // Base initialisation runs first; only then is the web-view dispatcher replaced.
        super.initSDK(application, activity, dispatcher);

        // A consume request from a web view shows only a toast on the current activity. Nothing
        // happens when there is no current activity.
        WebViewDialogManager.getInstance().setJsIDispatcher(new WebDispatcher() {
            @Override
            public void jsAskConsume(String message) {
                final Activity act = LifecycleCallback.CREATE.getCurrentActivity();
                if (act != null) {
                    // Toast must be shown from the UI thread, and the JS callback may arrive on
                    // another thread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act.getApplicationContext(),
                                    "Successfully", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void signIn(Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signIn");
        // When the Play Games plugin reports it is enabled for this activity, the Play Games path
        // is used; otherwise the base sign-in runs.
        if (PluginPlayGames.getInstance().enable(activity)) {
            playGamesSign(activity, iDispatcherCallback);
        } else {
            super.signIn(activity, iDispatcherCallback);
        }
    }

    private void playGamesSign(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - playGamesSign");
        DispatcherCallback dispatcherCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                // The server's "new" flag decides the route: true tries Play Games auto sign-in,
                // false falls back to the base sign-in.
                if (jsonObject.get("new").getAsBoolean()) {
                    checkPGSAutoLoginState(activity, iDispatcherCallback);
                } else {
                    UnionSDK.super.signIn(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onError(Exception error) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, error);
            }

            @Override
            public void onFailure(int code, String message) {
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
            }
        };

        // The wrapper shows loading around the request. The anonymous TypeToken carries the
        // generic type Resp<JsonObject> for parsing the response.
        UnionHttpApi.isNewUser(activity,
                new DispatcherWithLoading<JsonObject>(activity, dispatcherCallback), new TypeToken<Resp<JsonObject>>() {
                });
    }

    private void checkPGSAutoLoginState(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - checkPGSAutoLoginState");
        // This callback is shared by the silent path and by the toSignPGS fallback, so tracking
        // and the latest-login-type cache write happen whichever route succeeds.
        final DispatcherCallback<UnionUser> cb = new DispatcherCallback<UnionUser>() {
            @Override
            public void onError(Exception error) {
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                DispatcherManager.getInstance().onError(iDispatcherCallback, error);
            }

            @Override
            public void onFailure(int code, String message) {
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
            }

            @Override
            public void onSuccess(String msg, UnionUser user) {

                // A register event is tracked only when the server reports that the user was just
                // created; the success event is tracked for every login.
                if (user.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                // Records Play Games as the latest login type in the file cache.
                Cache.getInstance().getFileCache(activity.getApplicationContext()).
                        writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_PGS);

                DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, user);
            }
        };

        // The start event is tracked before the silent attempt, so each attempt is counted even if
        // it later fails.
        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
        PluginPlayGames.getInstance().setAutoLoginStateCallback(activity, new DispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                Log.e("TAG", "onSuccess: " + msg);

                // Blanks the token of the stored user and persists it before the code is exchanged
                // for a new session.
                UnionUser user = AuthManager.currentLoginUser(activity);
                user.setToken("");
                AuthManager.persistedUnionUser(activity, user);

                // The silent sign-in result string is sent as the "code" field of a JSON body
                // under the "pgs" type.
                UnionHttpApi.signInWithBindThird(activity,
                        new LoginWithBindThird("pgs", "{\"code\":\"" + data + "\"}"),
                        new DispatcherWithLoading<UnionUser>(activity, cb), new TypeToken<Resp<UnionUser>>() {
                        });
            }

            @Override
            public void onError(Exception error) {
                toSignPGS(activity, cb);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure code 3 is reported straight to the shared callback without an
                // interactive attempt. Every other failure code, and any error, falls back to
                // toSignPGS.
                if (code == 3) {
                    DispatcherManager.getInstance().onFailure(cb, code, message);
                } else {
                    toSignPGS(activity, cb);
                }
            }
        });

    }

    private void toSignPGS(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - toSignPGS");
        DispatcherCallback<JsonObject> cb = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                // The "code" field of the interactive sign-in result is exchanged with the server
                // the same way as on the silent path.
                UnionHttpApi.signInWithBindThird(activity,
                        new LoginWithBindThird("pgs", "{\"code\":\"" + jsonObject.get("code").getAsString() + "\"}"),
                        new DispatcherWithLoading<UnionUser>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
            }

            @Override
            public void onError(Exception error) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, error);
            }

            @Override
            public void onFailure(int code, String message) {
                // Every failure code from the interactive sign-in reaches the caller as -2 with
                // the original message; the original code is only logged.
                Log.v("UnionSDK", "toSignPGS errCode: "+code+" to -2");
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, -2, message);
            }
        };
        PluginPlayGames.getInstance().toLogin(activity, cb);
    }

    @Override
    public void getOOAPShopList(final Activity activity,
                                final Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - getOOAPShopList");
        // Lifecycle tracking is initialised with this activity before the shared service is used.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        // The callback is set before initToStart so results reach this dispatcher. The service is
        // obtained per activity through getInstance, so a later call replaces the earlier
        // dispatcher.
        UnionOOAPService.getInstance(activity).setCallback(dispatcher);
        // A query passes no role and no purchase list, while consume passes both.
        UnionOOAPService.getInstance(activity).initToStart("queryPurchase", null, null);
    }

    @Override
    public void doOOAPConsume(final Activity activity, UnionRole role,
                              final List<GooglePurchase> googlePurchases,
                              final Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - doOOAPConsume");
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        UnionOOAPService.getInstance(activity).setCallback(dispatcher);
        UnionOOAPService.getInstance(activity).initToStart("consume", role, googlePurchases);
    }

    @Override
    public void reissueRewardsSilently(Activity activity) {
        Logger.print("Method - reissueRewardsSilently");
        // Failures are only logged, so this call never throws to the game.
        try {
            LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
            UnionReissueRewardService.getInstance(activity).initToStart();
        } catch (Exception e) {
            Log.e("TAG", "reissueRewardsSilently: "+e.getMessage());
        }
    }

    @Override
    public void startStore(Activity activity, String storeAction, Dispatcher<None> dispatcher) {
        Logger.print("Method - startStore");
        // Repeated taps are filtered by the locker. storeAction must be non-null, because equals
        // is called on it. "review" starts a review flow, "google" opens this app's store page,
        // and any other value does nothing.
        if (locker.allowClick("startStore")) {
            if (storeAction.equals("review")) {
                new StoreKit().googleReview(activity, dispatcher);
            } else if (storeAction.equals("google")) {
                new StoreKit().gotoMarket(activity, activity.getPackageName());
            }
        }
    }

    @Override
    public void openStoreSubscriptions(Activity activity, String productID) {
        Logger.print("Method - openStoreSubscriptions");
        if (locker.allowClick("openStoreSubscriptions")) {
            new StoreKit().openStoreSubscriptions(activity, productID);
        }
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> productIDs,
                                    Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");
        // Delegates with noLoading set to false.
        getProductIdDetails(activity, productIDs, false, dispatcher);
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> productIdList,
                                    boolean noLoading, Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");
        // QueryClient is initialised with the application before each query.
        QueryClient.getInstance().initSDK(activity.getApplication());
        QueryClient.getInstance().querySkuDetails(activity, productIdList, noLoading, dispatcher);
    }

    @Override
    public void a(Activity activity, final UnionPay payInfo,
                         Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - a");
        // The pay info is serialised to JSON under "gpPay" for a log-only tracking event. Any
        // exception there is swallowed so tracking cannot block the purchase.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("gpPay", GsonUtils.toJson(payInfo));
            SDKTrackManager.getInstance().trackParamOnlyLog(
                    activity.getApplicationContext(), "sdk_purchase_call", map);
        } catch (Exception ignored) {
            Log.i("TAG", "Catch purchase Exception");
        }

        // The dispatcher is registered on the shared PurchaseClient before the pay screen starts,
        // so that screen's outcome reaches it.
        PurchaseClient.getInstance(activity.getApplication()).setPayCallback(dispatcher);

        UnionUser user = AuthManager.currentLoginUser(activity);
        // GPPay pairs the current user's id with the pay info and reaches UnionPayActivity as the
        // "pay" extra.
        GPPay gpPay = new GPPay(user.getUserId(), payInfo);
        Intent payIntent = new Intent(activity, UnionPayActivity.class);
        payIntent.putExtra("pay", gpPay);
        activity.startActivity(payIntent);
    }

    @Override
    public void preRegister(Activity activity, UnionRole role, Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - preRegister");
        // Pre-registration uses the same flow as the pre-order reward.
        this.getPreOrderReward(activity, role, dispatcher);
    }

    @Override
    public void getPreOrderReward(Activity activity, UnionRole role,
                                  Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getPreOrderReward");
        try {
            // Any running instance of the reward service is stopped before it is started again
            // with this role. Errors from stopping are logged and ignored.
            Intent intent = new Intent(activity, UnionPreRegisterService.class);
            activity.stopService(intent);
        } catch (Exception e) {
            Log.i("TAG", "Catch preRegister Exception");
        }

        // The callback is set on the shared client before the service starts, so results reach
        // this dispatcher.
        PreReissuedClient.getInstance(activity.getApplication()).setPurchaseCallback(dispatcher);
        Intent intent = new Intent(activity, UnionPreRegisterService.class);
        intent.putExtra("unionRole", role);
        activity.startService(intent);
    }

    @Override
    public void subscribe(Activity activity, final UnionPay unionPay,
                          final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - subscribe");
        // Throttled like the store entries. The flow otherwise mirrors a, but uses
        // SubscriptionClient and UnionSubscriptionActivity.
        if (locker.allowClick("subscribe")) {
            SubscriptionClient.getInstance(activity.getApplication()).setPurchaseCallback(dispatcher);
            UnionUser user = AuthManager.currentLoginUser(activity);
            GPPay gpPay = new GPPay(user.getUserId(), unionPay);
            Intent intent = new Intent(activity, UnionSubscriptionActivity.class);
            intent.putExtra("pay", gpPay);
            activity.startActivity(intent);
        }
    }
}
