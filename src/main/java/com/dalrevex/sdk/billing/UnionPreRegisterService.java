/*
 * Checks whether the Play account holds a purchase whose product id ends in ".pre", and if so has
 * the game server verify it for the player's role. onCreate subscribes to two LiveData streams of
 * the shared PreReissuedClient, and onStartCommand starts that client only once a UnionRole
 * arrives. A connection event leads either to a purchase query or to a limited rebuild of the
 * client. The purchase list is then narrowed to one acknowledged, purchased ".pre" product that
 * has no pass-through order id. That purchase is sent to the server with the role, and on success
 * or on codes 1014 or 1011 its token is consumed; other outcomes go to the client's purchase
 * callback.
 */
package com.dalrevex.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptData;

import java.util.List;

/**
 * 预注册商品有效性检测
 */
public class UnionPreRegisterService extends LifecycleService {
    private final String TAG = "UnionPreRegisterService";
    /**
     * Caps reconnects together with curConnectionTime. Failures 1 and 2 each rebuild the client,
     * and at the third, 3 < 3 is false, so retrying stops. The counter only grows in this class,
     * so the cap covers the whole life of the service.
     */
    private final int maxConnectionTimes = 3;
    private int curConnectionTime = 0;

    //角色信息
    private UnionRole unionRole;

    @Override
    public void onCreate() {
        super.onCreate();
        //注册监听
        registerConnectionObserver();
        registerQueryExistingPurchasesObserver();
        // Adds the client as an observer of this service's lifecycle events.
        getLifecycle().addObserver(client());
        Log.d(TAG, "Service onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        try {
            // Runs inside try so that a failing client cannot keep super.onDestroy from running.
            client().destroy();
        } catch (Exception e) {
            Log.i("TAG", "Catch client destroy Exception");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The role comes from the intent's "unionRole" extra. A null intent keeps the stored role,
        // while an intent without the extra sets it to null. The client is created only while a
        // role is present, because verification needs the role's server and role fields.
        Log.d(TAG, "Service onStartCommand");
        //获取角色信息
        if (intent != null)
            unionRole = (UnionRole) intent.getSerializableExtra("unionRole");
        //创建连接
        if (unionRole != null) {
            try {
                client().create();
            } catch (Exception e) {
                Log.i("TAG", "Catch client create Exception");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private PreReissuedClient client() {
        // The client is fetched anew on each use through getInstance with the application, rather
        // than being held in a field.
        return PreReissuedClient.getInstance(getApplication());
    }

    /****************************************************************
     * Google商店链接状态监听 / 退出重连
     ***************************************************************/
    private void registerConnectionObserver() {
        try {
            client().connectionStatus.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean connected) {
                    Log.d(TAG, "Google服务链接状态: " + connected);
                    if (connected) {
                        //BillingClient准备就绪，查询可补发/待补发商品
                        client().queryPurchases();
                    } else {
                        // A false status counts as a failed attempt. The failed client is rebuilt
                        // only while the count stays below maxConnectionTimes.
                        curConnectionTime += 1;
                        if (curConnectionTime < maxConnectionTimes) {
                            // The client that failed to connect is ended before a new one is built.
                            client().destroy();
                            client().create();
                        } else {
                            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch registerConnectionObserver Exception");
        }
    }

    /****************************************************************
     * 若存在待发放的预注册商品，则通过服务端校验商品
     ***************************************************************/
    private void registerQueryExistingPurchasesObserver() {
        try {
            client().existPurchaseEvent.observe(this, new Observer<List<Purchase>>() {
                @Override
                public void onChanged(List<Purchase> purchases) {
                    // A null or empty list is reported as failure -1 to the client's purchase
                    // callback, so its listener still hears back when nothing is found.
                    if (purchases == null || purchases.size() == 0) {
                        Log.d(TAG, "未查询到待消费商品:0");
                        DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1, "未查询到待消费商品");
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        if (purchase == null) {
                            Log.d(TAG, "未查询到待消费商品:null");
                            continue;
                        }
                        String originalJson = purchase.getOriginalJson();
                        Pur pur = BillingClientUtils.getGson().fromJson(originalJson, Pur.class);
                        // Only product ids ending in ".pre" are handled here, and every other
                        // purchase in the list is ignored.
                        if (!pur.productId.endsWith(".pre")) continue;
                        //筛选购买状态
                        if (purchase.getPurchaseState() == 0) {
                            Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                            continue;
                        }
                        // In Play Billing, PurchaseState 0 is unspecified, 1 is purchased and 2 is
                        // pending. After these three checks, only state 1 goes on.
                        if (purchase.getPurchaseState() == 2) {
                            Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                            continue;
                        }

                        if (purchase.getPurchaseState() != 1) {
                            Log.d(TAG, "Your last purchase state is not purchased");
                            continue;
                        }
                        String gOrderId = pur.getGOrderId();
                        // A purchase that already carries a pass-through order id is skipped, so
                        // only ".pre" purchases without one can reach verification.
                        if (!TextUtils.isEmpty(gOrderId)) {
                            Log.d(TAG, "查询到待消费商品订单ID号[" + gOrderId + "]");
                            continue;
                        }
                        Log.d(TAG, "已查询到待消费商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());
                        // Only an acknowledged purchase is verified, and the loop breaks after it,
                        // so at most one purchase per event reaches the server. An unacknowledged
                        // one is passed over with no action.
                        if (purchase.isAcknowledged()) {
                            Log.d(TAG, "未查询到待消费商品透传的订单号");
                            //执行购买验单逻辑
                            acknowledgeAndConsume(UnionPreRegisterService.this, purchase);
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch registerQueryExistingPurchasesObserver Exception");
        }
    }

    /**
     * Sends the purchase's signature and original JSON to the server together with the role's
     * server and role fields. The token is consumed once the server answers with success or with
     * code 1014 or 1011.
     */
    private void acknowledgeAndConsume(Context context, Purchase purchase) {
        try {
            Log.d(TAG, "发起校验订单请求");
            DispatcherCallback<OrderInfo> dispatcherCallback = new DispatcherCallback<OrderInfo>() {
                @Override
                public void onFailure(int code, String msg) {
                    // Codes 1014 and 1011 still lead to consumption, but no success is reported to
                    // the purchase callback in that case. Every other failure code is passed on
                    // unchanged.
                    if (code == 1014 || code == 1011) {
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeSku(purchase.getPurchaseToken());
                    } else {
                        Log.d(TAG, msg);
                        DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), code, msg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, e.getMessage());
                    DispatcherManager.getInstance().onError(client().getPurchaseCallback(), e);
                }

                @Override
                public void onSuccess(String message, OrderInfo orderInfo) {
                    //通知购买回调校验成功
                    DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "Successfully", new JsonObject());
                    consumeSku(purchase.getPurchaseToken());
                }
            };
            // The role is checked before any request is made. A null role therefore ends in
            // failure -1, and the purchase is neither verified nor consumed.
            if (unionRole == null) {
                DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1, "角色信息为空");
                return;
            }
            UnionHttpApi.verifyReceiptData(
                    context,
                    new VerifyReceiptData(
                            unionRole.getServerId(),
                            unionRole.getServerName(),
                            unionRole.getRoleId(),
                            unionRole.getRoleName(),
                            purchase.getSignature(),
                            purchase.getOriginalJson()
                    ),
                    dispatcherCallback, new TypeToken<Resp<OrderInfo>>() {
                    }
            );
        } catch (Exception e) {
            Log.i("TAG", "Catch acknowledgeAndConsume Exception");
        }
    }

    /**
     * 确认预注册商品的消费状态
     *
     * @param purchaseToken token
     */
    private void consumeSku(String purchaseToken) {
        try {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            // The consume result is only logged. A failing response code leaves the purchase as it
            // is, and nothing in this class retries it.
            client().consumeAsync(params, (billingResult, consumedToken) -> Log.d(TAG, "确认商品的消费状态:" + billingResult.getResponseCode()));
        } catch (Exception e) {
            Log.i("TAG", "Catch client consumeAsync Exception");
        }
    }
}
