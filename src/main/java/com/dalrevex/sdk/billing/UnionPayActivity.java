/*
 * Runs one in-app purchase through Google Play Billing on a screen that ignores the back button
 * and closes itself once it reports success or failure. The purchase request arrives as the "pay"
 * intent extra and is mirrored as JSON in a file cache, so hasGpPay can restore it whenever the
 * field is null. Control moves through LiveData events of the shared PurchaseClient. A successful
 * connection creates a server order, and the order triggers a query for owned purchases. Any
 * matching leftover purchase is verified and consumed, then product details are fetched if needed
 * and the billing flow is launched. A new purchase is verified with the server, consumed, and
 * reported to the caller's purchase callback through DispatcherManager.
 */
package com.dalrevex.sdk.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.BillingResponse;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.views.ViewManager;

import java.util.HashMap;
import java.util.List;

/**
 * 购买支付界面：所有的购买流程都从这个入口进行
 * 调用PurchaseClient的方法
 * 创建订单:CreateOrder
 * 查询已有的商品：queryPurchases
 * 查询商品信息：querySkuDetail
 * 购买商品信息：launchBillingFlow
 * 确认并消耗商品：acknowledgeAndConsume
 * 购买的回调监听
 */
public class UnionPayActivity extends AppCompatActivity {

    private final String TAG = UnionPayActivity.class.getSimpleName();
    /**
     * The purchase request this screen works on. The observers read it only after hasGpPay, which
     * reloads it from the "pay" cache entry when it is null.
     */
    private GPPay gpPay;

    /**
     * The body is empty and super is not called, so the hardware back button does nothing. The
     * screen closes only through finish() in doPurchaseFailureCallback and
     * doPurchaseSuccessCallback.
     */
    @Override
    public void onBackPressed() {//activity支持物理back 按钮的，也是要处理掉，因为物理按钮是SDK外，如果页面起来之后，就屏蔽
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the retry counter held by the shared UnionBilling instance for this new purchase
        // session; each verification later resets it again.
        UnionBilling.getInstance().resetCurRetryTimes();
        // Clears both the field and the cached "pay" entry first. Without this, a request left
        // over from an earlier session could be restored by hasGpPay if the intent carries none.
        resetGpPay();
        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        // Without a request there is nothing to buy. The failure callback reports the error and
        // finishes, and the early return keeps the client from connecting.
        if (gpPay == null) {
            doPurchaseFailureCallback("Order info is not set");
            return;
        }
        try {
            uploadLog("sdk_purchase_open_activity");
        } catch (Exception e) {

        }
        // Persists the request right away so hasGpPay can rebuild it in any later callback if the
        // field is lost.
        saveGpPay();

        // Every event observer is bound to this activity's lifecycle before the client is created
        // and connects. The connection status event then drives the rest of the flow.
        registerErrorObserver(this);
        registerQueryExistingPurchasesObserver();
        registerPurchasesUpdateObserver();
        registerQuerySkuDetailObserver();
        registerConnectionObserver();
        //连接Google服务
        getLifecycle().addObserver(client());
        client().create(this);
        Log.d(TAG, "开始链接Google服务");
    }


    @Override
    protected void onDestroy() {
        //断开Google服务
        client().destroy();
        Log.d(TAG, "断开Google服务链接");
        super.onDestroy();
    }

    /**
     * Returns true at once when the field is set. Otherwise it reads the JSON stored under "pay",
     * parses it back into the field and returns true. An empty entry or any exception while
     * reading or parsing returns false, and callers then report a failure.
     */
    private boolean hasGpPay() {
        if (gpPay == null) {
            try {
                String localGpPayStr = Cache.getInstance().getFileCache(getApplicationContext()).readString("pay", "");
                if (TextUtils.isEmpty(localGpPayStr)) {
                    return false;
                }
                gpPay = BillingClientUtils.getGson().fromJson(localGpPayStr, GPPay.class);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * PurchaseClient is obtained per call from the application context. Every observer and call in
     * this screen therefore works on the same shared client and its events.
     */
    private PurchaseClient client() {
        return PurchaseClient.getInstance(getApplication());
    }


    /**
     * Step order is: Play connection, server order creation, then queryPurchases. The result of
     * queryPurchases arrives in registerQueryExistingPurchasesObserver, not here.
     */
    private void registerConnectionObserver() {
        //google服务连接成功后
        //先上报录单，录单失败，直接返回
        //录单成功后，查询是否有已经购买但是还没处理的商品（如支付成功，但是应用质量问题启动不来，支付成功之后的回调未处理Pending商品）
        client().connectionStatus.observe(UnionPayActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                Log.d(TAG, "Google服务链接状态: " + connected);
                if (!connected) {
                    doPurchaseFailureCallback("Google Play connection fail,Please try it again later.");
                } else {
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    //统一SDK录单
                    CreateOrder createOrder = new CreateOrder();
                    createOrder.setSkuId(gpPay.getSkuId());
                    // The amount is turned into a String by concatenating it with an empty string,
                    // because the order request takes the amount as text.
                    createOrder.setAmount(gpPay.getAmount() + "");
                    createOrder.setCurrency(gpPay.getCurrency());
                    createOrder.setServerId(gpPay.getServerId());
                    createOrder.setServerName(gpPay.getServerName());
                    createOrder.setRoleId(gpPay.getRoleId());
                    createOrder.setRoleName(gpPay.getRoleName());
                    createOrder.setCpOrderId(gpPay.getCpOrderId());
                    // The payment channel is fixed here. Every order this screen creates is a
                    // Google Play order, whatever the request holds.
                    createOrder.setPayWay("GooglePlay");
                    createOrder.setExt(gpPay.getExt());
                    try {
                        uploadLog("sdk_purchase_create_order");
                    } catch (Exception e) {

                    }
                    UnionHttpApi.createOrder(UnionPayActivity.this, createOrder, new DispatcherCallback<OrderInfo>() {
                        @Override
                        public void onError(Exception exception) {
                            doPurchaseFailureCallback(exception.getMessage());
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            doPurchaseFailureCallback(message);
                        }

                        @Override
                        public void onSuccess(String message, OrderInfo data) {
                            // A successful HTTP response alone is not enough. Without a non-empty
                            // order id, no purchase may start, so the flow fails.
                            if (TextUtils.isEmpty(data.orderId)) {
                                doPurchaseFailureCallback("Can not create the order");
                            } else {
                                if (!hasGpPay()) {
                                    doPurchaseFailureCallback("gpPay is null,please try it again.");
                                    return;
                                }
                                // The server order id is stored on the request and persisted. It
                                // is the fallback order id when a Play purchase carries none of
                                // its own, as used in both purchase observers.
                                gpPay.setOrderId(data.orderId);
                                saveGpPay();
                                Log.d(TAG, "创建订单成功，订单ID: " + data.orderId);
                                //录单成功后，查询是否有已经购买但是还没处理的商品（如支付成功，但是应用质量问题启动不来，支付成功之后的回调未处理Pending商品）
                                client().queryPurchases();
                            }
                        }
                    }, new TypeToken<Resp<OrderInfo>>() {
                    });
                }
            }
        });
    }

    /**
     * Handles the owned-purchases result. An empty or null list goes straight to the billing flow.
     * Otherwise it takes the first purchase whose productId equals the requested sku. For example,
     * with purchases for "a" and "b" and sku "b", "a" is parsed and skipped, "b" matches, and the
     * loop stops.
     */
    private void registerQueryExistingPurchasesObserver() {
        client().existPurchaseEvent.observe(UnionPayActivity.this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                String msg;
                Purchase existingPurchase = null;
                Pur pur = null;
                if (purchases != null && !purchases.isEmpty()) {
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("Can not create the order");
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        String purchaseData = purchase.getOriginalJson();
                        pur = BillingClientUtils.getGson().fromJson(purchaseData, Pur.class);
                        if (pur.productId.equals(gpPay.getSkuId())) {
                            existingPurchase = purchase;
                            break;
                        }
                    }
                } else {
                    // No owned purchases means nothing blocks buying the sku, so the new purchase
                    // starts at once.
                    msg = "QueryExitPurchases -  未查询到待消费商品:0";
                    Log.d(TAG, msg);
                    launchBillingFlowWithQuerySkuDetail();
                    return;
                }
                // pur is read below only when existingPurchase is set. At that point pur is the
                // parsed purchase that matched, not simply the last one parsed.
                if (existingPurchase == null) {
                    msg = "QueryExitPurchases -  未查询到待消费商品:null";
                    Log.d(TAG, msg);
                    // Owned purchases exist, but none is for this sku, so they do not block the
                    // purchase.
                    launchBillingFlowWithQuerySkuDetail();
                } else {
                    msg = "QueryExitPurchases -  查询到商品[" + pur.productId + "]";
                    Log.d(TAG, msg);
                    msg = "QueryExitPurchases - 支付状态" + pur.purchaseState + ":" + existingPurchase.getPurchaseState();
                    Log.d(TAG, msg);
                    // Only the state reported by the Purchase object decides the branch;
                    // pur.purchaseState is only logged.
                    if (existingPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        msg = "Your last purchase state is unspecified,please concat the Google Play";
                        //需要联系GP
                        doPurchaseFailureCallback(msg);
                    } else if (existingPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//待支付，小额小记，需要用户打电话或输入密码确认
                        doPurchaseFailureCallback("Your last purchase state is pending,please try it again later.");
                    } else if (existingPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购买的商品
                        // The order id is read from the parsed purchase JSON. When present, the
                        // old purchase is verified under it, consumed, and then the new purchase
                        // is launched.
                        String orderId = pur.getGOrderId();
                        if (!TextUtils.isEmpty(orderId)) {
                            msg = "QueryExitPurchases -  查询到待消费商品订单ID号:" + orderId;
                            Log.d(TAG, msg);
                            acknowledgeAndConsumeThenLaunchPurchaseFlow(orderId, existingPurchase);
                        } else {
                            msg = "QueryExitPurchases -  未查询到待消费商品订单号";
                            Log.d(TAG, msg);
                            // The second source is the local purchase storage, looked up by the
                            // purchase's original JSON.
                            String localOrderId = BillingClientUtils.queryGOrderIdFromLocalPurchase(UnionPayActivity.this, existingPurchase.getOriginalJson());
                            if (TextUtils.isEmpty(localOrderId)) {
                                // With no order id from either source, the leftover purchase is
                                // verified under the order just created. The flow then closes with
                                // success instead of launching another purchase, so this session's
                                // order is fulfilled by the purchase already made.
                                String newOrderId = gpPay.getOrderId();
                                msg = "QueryExitPurchases -  未查询到待消费商品本地订单号，使用最新订单号:" + newOrderId;
                                Log.d(TAG, msg);
                                acknowledgeAndConsumeThenClosePurchaseFlow(newOrderId, existingPurchase);
                            } else {
                                msg = "QueryExitPurchases - 查询到待消费商品本地订单号:" + localOrderId;
                                Log.d(TAG, msg);
                                acknowledgeAndConsumeThenLaunchPurchaseFlow(localOrderId, existingPurchase);
                            }
                        }

                    } else {
                        doPurchaseFailureCallback("Your last purchase state is not purchased");
                    }
                }
            }
        });
    }

    /**
     * Handles the result of the billing flow launched by this screen. It picks the first purchase
     * whose productId matches the requested sku. Only PURCHASED leads to verification and
     * consumption, and each other outcome, including an empty list, ends the screen with a
     * failure.
     */
    private void registerPurchasesUpdateObserver() {
        //监听支付逻辑返回
        client().purchaseUpdateEvent.observe(UnionPayActivity.this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                String msg;
                if (purchases != null && !purchases.isEmpty()) {
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("Can not create the order");
                        return;
                    }
                    Purchase matchedPurchase = null;
                    Pur pur = null;
                    for (Purchase purchase : purchases) {
                        String purchaseData = purchase.getOriginalJson();
                        pur = BillingClientUtils.getGson().fromJson(purchaseData, Pur.class);
                        if (pur.productId.equals(gpPay.getSkuId())) {
                            matchedPurchase = purchase;
                            break;
                        }
                    }
                    if (matchedPurchase == null) {
                        msg = "PurchasesUpdate -  未查询到购买的商品";
                        Log.d(TAG, msg);
                        doPurchaseFailureCallback("Your purchase is not match the process");
                        return;
                    }

                    msg = "PurchasesUpdate - 支付状态" + pur.purchaseState + ":" + matchedPurchase.getPurchaseState();
                    Log.d(TAG, msg);
                    if (matchedPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        msg = "Your purchase state is unspecified,please concat the Google Play";
                        //需要联系GP
                        doPurchaseFailureCallback(msg);
                    } else if (matchedPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//待支付，小额小记，需要用户打电话或输入密码确认
                        doPurchaseFailureCallback("Your purchase state is pending,please try it again later.");
                    } else if (matchedPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//未确认的普通商品
                        // The loading view stays up through server verification and consumption.
                        // doPurchaseSuccessCallback or doPurchaseFailureCallback dismisses it.
                        ViewManager.showLoading(UnionPayActivity.this, "Pending...");
                        String orderId = pur.getGOrderId();
                        if (TextUtils.isEmpty(orderId)) {
                            // Without an order id in the purchase JSON, the server order created
                            // at connection time is used.
                            orderId = gpPay.getOrderId();
                            msg = "PurchasesUpdate - 未查询到已购商品订单ID号，将订单和票据存本地";
                            Log.d(TAG, msg);
                            // The signature and receipt are copied onto the request, cached, and
                            // added to PurchaseStorage. The receipt then survives if verification
                            // fails. A successful verification deletes it again by the purchase's
                            // original JSON.
                            gpPay.setSignature(matchedPurchase.getSignature());
                            gpPay.setReceiptData(matchedPurchase.getOriginalJson());
                            saveGpPay();
                            try {
                                PurchaseStorage.getInstance(UnionPayActivity.this).add(gpPay);
                            } catch (Exception e) {
                                Log.i("TAG", "Catch PurchaseStorage add Exception");
                            }
                        } else {
                            msg = "PurchasesUpdate -  查询到已购商品订单ID号:" + orderId;
                            Log.d(TAG, msg);
                        }
                        // Both branches end here. Verification and then consumption decide whether
                        // the screen reports success or failure.
                        acknowledgeAndConsumeThenClosePurchaseFlow(orderId, matchedPurchase);
                    } else {
                        doPurchaseFailureCallback("Your purchase state is not purchased");
                    }
                } else {
                    msg = "PurchasesUpdate - 没有任何购买的商品";
                    Log.d(TAG, msg);
                    doPurchaseFailureCallback("You don't have any purchases");
                }
            }
        });
    }

    private void registerQuerySkuDetailObserver() {
        //监听查询Sku商品回调
        client().querySkuEvent.observe(UnionPayActivity.this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse response) {
                // A code of 0 marks a successful product-details query. Only then is the billing
                // flow launched with the request's sku, user id and profile id.
                if (response.code == 0) {
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    client().launchBillingFlow(UnionPayActivity.this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
                } else {
                    doPurchaseFailureCallback(response.message);
                }
            }
        });
    }

    /**
     * The activity parameter is used only for its application context when tracking.
     */
    private void registerErrorObserver(final Activity activity) {
        //监听未预期错误的回调
        client().launchErrorEvent.observe(UnionPayActivity.this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse response) {
                // On launchErrorEvent, code 0 is not an error; it only records that the payment
                // interface opened. Any other code ends the flow.
                if (response.code == 0) {
                    try {
                        SDKTrackManager.getInstance().trackEvent(activity.getApplicationContext(), "open_pay_interface");
                    } catch (Exception e) {
                        Log.i("TAG", "Catch SDKTrackManager trackEvent Exception");
                    }
                } else {
                    doPurchaseFailureCallback(response.message);
                }
            }
        });
        // Every purchaseErrorEvent ends the flow with its message, whatever its code.
        client().purchaseErrorEvent.observe(UnionPayActivity.this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse response) {
                doPurchaseFailureCallback(response.message);
            }
        });
    }

    /**
     * Starts the purchase for the requested sku. If the client already holds product details for
     * it, the billing flow is launched directly. Otherwise details are queried, and
     * registerQuerySkuDetailObserver launches the flow when they arrive. An empty sku id fails
     * before either call.
     */
    private void launchBillingFlowWithQuerySkuDetail() {
        if (!hasGpPay()) {
            doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }
        String skuId = gpPay.getSkuId();
        if (TextUtils.isEmpty(skuId)) {
            doPurchaseFailureCallback("Sku ID is not set,please try it again.");
            return;
        }
        if (client().isProductDetailExist(skuId)) {
            client().launchBillingFlow(UnionPayActivity.this, skuId, gpPay.getUserId(), gpPay.getObfuscatedProfileId());
        } else {
            client().querySkuDetails(skuId);
        }
    }

    /**
     * The single exit for failures. It dismisses the loading view and shows the message as a
     * toast. In finally, it passes the message with code 1 to the caller's purchase callback and
     * finishes the screen, so the report and finish() happen even if posting the toast throws.
     */
    private void doPurchaseFailureCallback(final String msg) {
        ViewManager.dismissLoading();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnionPayActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch runOnUiThread Toast Exception");
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, msg);
                }
            });
            finish();
        }
    }

    /**
     * Reports success to the purchase callback with an empty JSON object and no purchase data,
     * then finishes the screen.
     */
    private void doPurchaseSuccessCallback() {
        ViewManager.dismissLoading();
        final String msg = "The purchase process completed successfully";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnionPayActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                //此处应该调用SDK成功回调，不包含额外的数据
                DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), msg, new JsonObject());
            }
        });
        finish();
    }

    /**
     * Consuming the purchase token lets the product be bought again. Response code 0 ends the flow
     * with success; any other code fails and asks the user to restart so the order can be
     * completed later.
     */
    private void consumeSkuThenClosePurchaseFlow(final String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        client().consumeAsync(consumeParams, (billingResult, consumedToken) -> {
            Log.d(TAG, "PurchasesUpdate - 确认商品的消费状态:" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                doPurchaseSuccessCallback();
            } else {
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
            }
        });
    }

    /**
     * Used for a leftover purchase of the same sku. Play does not let a product be bought again
     * while a purchase of it is unconsumed, so the new billing flow starts only after consumption
     * returns code 0.
     */
    private void consumeSkuThenLaunchPurchaseFlow(final String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        client().consumeAsync(consumeParams, (billingResult, consumedToken) -> {
            Log.d(TAG, "QueryExitPurchases - 确认商品的消费状态:" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                //继续调起购买流程
                launchBillingFlowWithQuerySkuDetail();
            } else {
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
            }
        });
    }

    /**
     * Verifies a new purchase with the server under orderId, using its signature and original
     * JSON. Success tracks revenue, deletes the stored receipt and consumes. Codes 1014 and 1011
     * consume without revenue tracking or the storage delete. Every other outcome fails.
     */
    private void acknowledgeAndConsumeThenClosePurchaseFlow(String orderId, Purchase purchase) {
        DispatcherCallback verifyCallback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception exception) {
                doPurchaseFailureCallback(exception.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                if (code == 1014 || code == 1011) {//订单已被确认，直接消费
                    Log.d(TAG, "PurchasesUpdate - 订单已被确认，此次是重新发起的校验请求");
                    consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());
                } else {
                    doPurchaseFailureCallback(message);
                }
            }

            @Override
            public void onSuccess(String message, OrderInfo data) {
                //校验成功后，上报收入事件并删除本地票据
                try {
                    // Revenue is reported with the amount and currency the server returned, not
                    // the values in the request.
                    UnionPay unionPay = new UnionPay();
                    unionPay.setAmount(data.amount);
                    unionPay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), unionPay);
                    Log.d(TAG, "PurchasesUpdate - 商品已确认，上报第三方");
                    PurchaseStorage.getInstance(UnionPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    // Tracking or storage errors are only logged, so consumption below still runs
                    // after a successful verification.
                    Log.i("TAG", "Catch acknowledgeAndConsumeThenClosePurchaseFlow Exception");
                }
                consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());
            }
        };
        Log.d(TAG, "PurchasesUpdate - 发起校验订单请求");
        UnionBilling.getInstance().resetCurRetryTimes();
        //校验订单ID
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(UnionPayActivity.this, orderId, purchase.getSignature(), purchase.getOriginalJson(), verifyCallback);
    }

    /**
     * Mirrors acknowledgeAndConsumeThenClosePurchaseFlow for a leftover purchase. After
     * verification, or after codes 1014 and 1011, the purchase is consumed and then a new billing
     * flow is launched instead of closing with success.
     */
    private void acknowledgeAndConsumeThenLaunchPurchaseFlow(String orderId, Purchase purchase) {
        DispatcherCallback verifyCallback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception exception) {
                doPurchaseFailureCallback(exception.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                if (code == 1014 || code == 1011) {//订单已被确认，直接消费
                    Log.d(TAG, "QueryExitPurchases - 订单已被确认，此次是重新发起的校验请求");
                    consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());
                } else {
                    doPurchaseFailureCallback(message);
                }
            }

            @Override
            public void onSuccess(String message, OrderInfo data) {
                // As in the close variant, errors here are swallowed so the old purchase is still
                // consumed and the new purchase can start.
                try {
                    UnionPay unionPay = new UnionPay();
                    unionPay.setAmount(data.amount);
                    unionPay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), unionPay);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");
                    PurchaseStorage.getInstance(UnionPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    Log.i("TAG", "Catch acknowledgeAndConsumeThenLaunchPurchaseFlow Exception");
                }
                //校验成功后，先消费
                consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());
            }
        };
        Log.d(TAG, "QueryExitPurchases - 发起校验订单请求");
        // Each verification starts with a fresh retry counter on the shared UnionBilling instance,
        // as onCreate does for the session.
        UnionBilling.getInstance().resetCurRetryTimes();
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(UnionPayActivity.this, orderId, purchase.getSignature(), purchase.getOriginalJson(), verifyCallback);
    }

    /**
     * Clears the request from memory and from the "pay" cache entry, and dismisses any loading
     * view. The dismiss is skipped if removing the cache entry throws.
     */
    private void resetGpPay() {
        gpPay = null;
        try {
            Cache.getInstance().getFileCache(getApplicationContext()).remove("pay");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            Log.i("TAG", "Catch Cache remove Exception");
        }
    }

    /**
     * Writes the request as JSON under "pay", the entry hasGpPay reads back. A null request writes
     * nothing, so an earlier cached copy stays in place.
     */
    private void saveGpPay() {
        if (gpPay != null) {
            try {
                String gpPayStr = BillingClientUtils.getGson().toJson(gpPay);
                Cache.getInstance().getFileCache(getApplicationContext()).writeString("pay", gpPayStr);
            } catch (Exception e) {
                Log.i("TAG", "Catch Cache writeString Exception");
            }
        }
    }

    /**
     * Sends the whole request, serialised to JSON under the key "gpPay", as a parameter-only log
     * event with the given tag. Failures are logged and never stop the purchase flow.
     */
    private void uploadLog(String tag) {
        try {
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("gpPay", GsonUtils.toJson(gpPay));
            SDKTrackManager.getInstance().trackParamOnlyLog(getApplicationContext(), tag, eventData);
        } catch (Exception e) {
            Log.i(TAG, "uploadLog:" + e.getMessage());
        }
    }
}
