/*
 * Finds in-app and subscription purchases on the Play account that still need delivering, has the
 * game server verify each one by its order id, and then consumes the in-app ones. A single
 * instance holds the application context and builds a new BillingClient for each connection
 * attempt, retrying setup up to a shared limit. A ready client queries INAPP purchases first and
 * then SUBS, gathering eligible purchases into googlePurchases. After the SUBS response,
 * multipleRequest walks that list one entry at a time, with each verification or consume callback
 * starting the next index. Once past the end, it clears the list and ends the client.
 */
package com.dalrevex.sdk.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;

import java.util.ArrayList;
import java.util.List;

/**
 * 补发商品奖励控制类，若存在待补发商品，则通过服务端验证后补发。
 */
public class UnionReissueRewardService implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built object.
     */
    private static volatile @SuppressLint("StaticFieldLeak") UnionReissueRewardService INSTANCE;
    private Context context;
    private final String TAG = "ReissueRewardService";
    private BillingClient billingClient;//连接客户端
    private int curConnectionTime = 0;
    /**
     * Selects the current query phase. onBillingSetupFinished sets it to INAPP, and
     * onQueryPurchasesResponse switches it to SUBS.
     */
    private String productType = BillingClient.ProductType.INAPP;
    /**
     * Collects entries from both query phases. It is read by index during the walk and cleared
     * when the walk ends.
     */
    private List<GooglePurchase> googlePurchases = new ArrayList<>();

    private UnionReissueRewardService(Activity activity) {
        //getApplicationContext 获得的是 不随Activity生命周期改变的 Context
        context = activity.getApplicationContext();
    }

    /**
     * The activity is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static UnionReissueRewardService getInstance(Activity activity) {
        if (INSTANCE == null) {
            synchronized (UnionReissueRewardService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionReissueRewardService(activity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Falls back to LifecycleCallback.CREATE's application context when no context is held, and
     * that fallback may itself return null.
     */
    public Context getContext() {
        if (context == null) {
            context = LifecycleCallback.CREATE.getApplicationContext();
        }
        return context;
    }

    /**
     * When no context can be found, this counts as a failed attempt through retryConnect.
     * retryConnect calls back into this method, so counts 1, 2 and 3 follow in a row before it
     * gives up.
     */
    public void initConnection() {
        if (context == null) {
            context = LifecycleCallback.CREATE.getApplicationContext();
            if (context == null) {
                retryConnect();
                Log.e(TAG, "initConnection: context is null");
                return;
            }
        }
        // Each call builds a new client, because a client that has been ended cannot be
        // reconnected; one that never became ready is ended first. Play Billing requires
        // enablePendingPurchases before build.
        destroy();
        // setListener(this) routes purchase updates to the empty onPurchasesUpdated, and
        // startConnection(this) delivers the setup result to onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this).build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * destroy ends any client, so the readiness check that follows always builds and
     * connects a new one. The retry counter restarts at 0.
     */
    public void initToStart() {
        Log.d(TAG, "initToStart");
        curConnectionTime = 0;
        destroy();
        checkBillingClientIsReady();
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // A client still connecting is ended too, so its service binding is released.
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // billingClient is not cleared, so one ended client may be ended again. For example,
            // initToStart calls destroy, and the initConnection that follows calls destroy on the
            // same client.
            billingClient.endConnection();
        }
    }

    /**
     * An empty productType is first reset to INAPP, so the check defaults to the in-app phase.
     */
    private boolean isInAppType() {
        if (TextUtils.isEmpty(productType)) productType = BillingClient.ProductType.INAPP;
        return TextUtils.equals(BillingClient.ProductType.INAPP, productType);
    }

    /**
     * Purchase updates are ignored, and this class acts only on query results.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + code + " " + billingResult.getDebugMessage());
        // A successful setup always starts with the INAPP query, so every connection checks in-app
        // purchases before subscriptions.
        if (code == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Google服务连接成功");
            //查询 Google pay
            productType = BillingClient.ProductType.INAPP;
            queryPurchases();
        } else {
            retryConnect();
        }
    }

    /**
     * A disconnect triggers nothing here; no reconnect starts from this callback.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Failures 1 and 2 go back through checkBillingClientIsReady, which rebuilds the client. The
     * third failure ends the client and stops. The count is reset only by initToStart.
     */
    private void retryConnect() {
        curConnectionTime += 1;
        if (curConnectionTime < 3) {
            checkBillingClientIsReady();
        } else {
            destroy();
            Log.d(TAG, "Google服务连接状态:无法连接，行为终止");
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // An empty result still falls through to the phase switch below. The response code is only
        // logged.
        if (purchasesList.isEmpty()) {
            Log.d(TAG, "未查询到待消费/确定商品");
        } else {
            for (Purchase purchase : purchasesList) {
                if (purchase == null) {
                    Log.d(TAG, "未查询到待消费商品:null");
                    continue;
                }
                Log.e(TAG, "查询到的商品: " + purchase);
                String originalJson = purchase.getOriginalJson();
                // The parsed Pur is filled in from the Purchase so that later checks and addToList
                // read one object. inAppType records which query phase found the purchase.
                Pur pur = BillingClientUtils.getGson().fromJson(originalJson, Pur.class);
                pur.originalJson = purchase.getOriginalJson();
                pur.signature = purchase.getSignature();
                pur.purchaseTransformState = purchase.getPurchaseState();
                pur.inAppType = isInAppType();
                // ".pre" and ".rew" products are always left out. In the INAPP phase, any purchase
                // not in PURCHASED state is also left out, but the SUBS phase does not apply this
                // state check.
                if (pur.productId.endsWith(".pre") || pur.productId.endsWith(".rew") ||
                        (isInAppType() && purchaseInvalid(pur))) {
                    //跳过预注册、奖励商品及无效的内购商品
                    continue;
                }
                // ".sub" products that are already acknowledged are finished, and unacknowledged
                // ones are queued for verification.
                if (pur.productId.endsWith(".sub")) {
                    if (purchase.isAcknowledged()) {
                        Log.d(TAG, "查询到已经确定的订阅商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());
                        continue;
                    }
                }
                addToList(pur, purchase);
            }
        }
        // The INAPP phase chains a SUBS query that comes back into this same method. Only the SUBS
        // response starts the walk at index 0.
        if (isInAppType()) {
            //继续查询subs类型商品
            productType = BillingClient.ProductType.SUBS;
            queryPurchases();
        } else {
            //多次发放
            multipleRequest(0);
        }
    }

    /**
     * 添加到列表等待验证下发商品奖励
     *
     * @param pur      对象
     * @param purchase 订单数据
     */
    private void addToList(Pur pur, Purchase purchase) {
        // The order id is taken first from the purchase's pass-through field, then from
        // queryGOrderIdFromLocalPurchase matched on the original JSON. If neither gives one, the
        // purchase is not queued.
        String gOrderId = pur.getGOrderId(); //支付时透传变量 服务端签发的订单号使用
        if (TextUtils.isEmpty(gOrderId)) {
            gOrderId = BillingClientUtils.queryGOrderIdFromLocalPurchase(context, purchase.getOriginalJson()); //待消费/确定商品本地订单
        }
        if (TextUtils.isEmpty(gOrderId)) {
            Log.d(TAG, "待消费/确定品本地订单号未查询到,无法确认");
        } else {
            Log.d(TAG, "查询到待消费/确定的商品：" + pur.productId + ",对应的商品本地订单号:" + gOrderId);
            GooglePurchase googlePurchase = new GooglePurchase(pur.productId);
            googlePurchase.setGOrderId(gOrderId);
            googlePurchase.setSkuId(pur.productId);
            googlePurchase.setPurchaseToken(pur.purchaseToken);
            googlePurchase.setOriginalJson(purchase.getOriginalJson());
            googlePurchase.setSignature(purchase.getSignature());
            googlePurchase.setInAppType(pur.inAppType);
            googlePurchases.add(googlePurchase);
        }
    }

    /**
     * 查询当前类型的已购商品
     */
    public void queryPurchases() {
        // Needs billingClient to have been built by initConnection. The result goes to
        // onQueryPurchasesResponse for whichever productType is current.
        Log.e(TAG, "queryPurchases查询商品: " + productType);
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(), this);
    }

    /**
     * 补发商品校验
     *
     * @param index 索引
     */
    private void multipleRequest(int index) {
        // With two queued entries, the walk runs through indexes 0 and 1. Index 2 then clears the
        // list and ends the client. Each step starts only from the previous step's callback, so
        // purchases are handled strictly one after another.
        if (index < googlePurchases.size()) {
            //通知服务端验证订单
            acknowledgeAndConsume(index);
        } else {
            //内购商品请求完毕
            googlePurchases.clear();
            //销毁
            destroy();
        }
    }

    /**
     * 商品是否有效
     *
     * @param pur 购买商品实体
     * @return true :无效; false :有效
     */
    private boolean purchaseInvalid(Pur pur) {
        // Returns true for every state other than PURCHASED. The first two checks only give
        // UNSPECIFIED_STATE and PENDING their own log messages.
        Log.d(TAG, "PurchasesUpdate - 支付状态: " + pur.purchaseState + " — " + pur.purchaseTransformState);
        //支付状态回调判定
        if (pur.purchaseTransformState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
            return true;
        }
        //PENDING状态
        if (pur.purchaseTransformState == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Your purchase state is pending,please try it again later.");
            return true;
        }
        //非完成状态的，终止流程
        if (pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Your purchase state is not purchased");
            return true;
        }
        //正常支付 - acknowledge
        return false;
    }

    /**
     * 订阅商品已由服务端确认，继续处理下一个商品
     */
    private void acknowledgePurchase(int index) {
        // No Play acknowledge call is made here; the subscription entry is only passed over to the
        // next index.
        Log.d(TAG, "acknowledgePurchase - 订阅商品的验单成功，服务端已确认订阅");
        multipleRequest(index + 1);
    }

    /**
     * Used by initToStart and retryConnect. A ready client queries at once, while a missing or
     * not-ready one is rebuilt and connected.
     */
    private void checkBillingClientIsReady() {
        Log.d(TAG, "checkBillingClientIsReady");
        if (billingClient != null) {
            if (billingClient.isReady()) {
                queryPurchases();//确定待补发/待消费商品状态
            } else {
                initConnection();
            }
        } else {
            initConnection();
        }
    }


    /**
     * Verifies the entry at index using its order id, signature and original JSON, with
     * "GooglePlay" as the store. Each callback path either goes through consumeOrAcknowledge or
     * goes straight to index + 1.
     */
    private void acknowledgeAndConsume(int index) {
        GooglePurchase googlePurchase = googlePurchases.get(index);
        try {
            DispatcherCallback<OrderInfo> dispatcherCallback = new DispatcherCallback<OrderInfo>() {
                @Override
                public void onFailure(int code, String msg) {
                    // With an order id, codes 1014 and 1011 are handled like success, so the entry
                    // is still consumed or acknowledged. Any other failure skips to the next entry
                    // without consuming.
                    if (!TextUtils.isEmpty(googlePurchase.getGOrderId()) && (code == 1014 || code == 1011)) {
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeOrAcknowledge(googlePurchase, index);
                    } else {
                        multipleRequest(index + 1);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, e.getMessage());
                    // An exception from the request is handled like success when the entry has an
                    // order id.
                    if (TextUtils.isEmpty(googlePurchase.getGOrderId())) {
                        multipleRequest(index + 1);
                    } else {
                        consumeOrAcknowledge(googlePurchase, index);
                    }
                }

                @Override
                public void onSuccess(String message, OrderInfo orderInfo) {
                    try {
                        // Revenue tracking and deletion of the stored purchase each sit in their
                        // own try, so an error in either one does not stop the consume or the move
                        // to the next entry.
                        UnionPay unionPay = new UnionPay();
                        unionPay.setAmount(orderInfo.amount);
                        unionPay.setCurrency(orderInfo.currency);
                        SDKTrackManager.getInstance().trackRevenueEvent(context, unionPay);
                        Log.d(TAG, "商品已确认，上报第三方");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        PurchaseStorage.getInstance(context).delete(googlePurchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(googlePurchase.getGOrderId())) {
                        multipleRequest(index + 1);
                    } else {
                        consumeOrAcknowledge(googlePurchase, index);
                    }
                }
            };
            //验证订单
            Log.d(TAG, "发起校验订单请求");
            UnionHttpApi.verifyReceiptDataWithOrderId(
                    context,
                    new VerifyReceiptDataWithOrderId(
                            googlePurchase.getGOrderId(),
                            googlePurchase.getSignature(),
                            googlePurchase.getOriginalJson(),
                            "GooglePlay"
                    ),
                    dispatcherCallback,
                    new TypeToken<Resp<OrderInfo>>() {
                    }
            );
        } catch (Exception e) {
            // If building or sending the request throws, only the stack trace is printed. No
            // callback then moves the walk on, so the list is not cleared and the client is not
            // ended.
            e.printStackTrace();
        }
    }


    private void consumeOrAcknowledge(GooglePurchase googlePurchase, int index) {
        // The branch follows the phase recorded at query time: in-app entries are consumed, and
        // subscription entries just move on.
        if (googlePurchase.isInAppType()) {
            consumeSku(index, googlePurchase.getPurchaseToken());
        } else {
            acknowledgePurchase(index);
        }
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken 消耗商品标记
     */
    private void consumeSku(int index, String purchaseToken) {
        try {
            //异步消耗商品
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            // The next entry starts whatever the consume result code is. If consumeAsync itself
            // throws, the exception is only printed and the walk stops there.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String consumedToken) {
                    Log.d(TAG, "内购商品消费结果:" + billingResult.getResponseCode());
                    multipleRequest(index + 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
