/*
 * Finds unfinished Google Play in-app purchases and either reports their product ids or, in
 * consume mode, registers, verifies and consumes them one at a time through the server.
 * initToStart records the mode, the role (also persisted in the file cache under "ooap_role") and
 * the caller's purchase list. checkBillingClientIsReady then either queries at once or connects,
 * and onBillingSetupFinished calls queryPurchases after a successful setup. In consume mode
 * queryPurchases flags matching list entries, and multipleRequest walks the list by index through
 * generateOrder, checkOrderValid and consumePurchase, whose callbacks mostly move on to the next
 * index. The success, failure and error result methods each end the billing connection first and
 * then post the result to the current activity's UI thread.
 */
package com.dalrevex.sdk.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.dalrevex.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives both the connection callbacks and the purchase-update callbacks of the BillingClient it
 * builds, since initConnection registers this instance as both listeners.
 */
public class UnionOOAPService implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "UnionOOAPService";

    /**
     * Connection attempts counted by retryConnect; initToStart sets it to 0, and the third counted
     * failure ends the run with a failure.
     */
    private int curConnectionTime = 0;
    private BillingClient billingClient;
    private UnionRole unionRole;
    /**
     * Receiver of the run's final result; the result methods read this field only when their
     * posted runnable runs on the UI thread.
     */
    private Dispatcher<List<GooglePurchase>> callback;
    /**
     * Either "consume" or "queryPurchase"; with any other value queryPurchases ends without
     * sending a result, since both of its final branches test for one of these two.
     */
    private String operaType = "queryPurchase";//默认查询
    private Context context;

    /**
     * Replaced by the caller's list in initToStart; the index passed along the consume chain
     * points into this list, and its entries are updated in place.
     */
    private List<GooglePurchase> googlePurchaseList = new ArrayList<>();

    private static volatile UnionOOAPService INSTANCE;

    public static UnionOOAPService getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (UnionOOAPService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionOOAPService(context);
                }
            }
        }
        return INSTANCE;
    }

    public UnionOOAPService(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context getContext() {
        return context == null ? LifecycleCallback.CREATE.getApplicationContext() : context;
    }


    /**
     * First step for one flagged entry: builds a server order from the entry's product, amount,
     * currency and client order id plus the role's server and role fields. A missing role ends the
     * whole run with a failure instead of skipping the entry.
     */
    private void generateOrder(final int index, final GooglePurchase googlePurchase) {
        if (!hasRole()) {
            doFailureCallback(-1, "gpPay is null,please try it again.");
            return;
        }
        CreateOrder order = new CreateOrder();
        order.setSkuId(googlePurchaseList.get(index).getSkuId());
        order.setAmount(googlePurchaseList.get(index).getAmount() + "");
        order.setCurrency(googlePurchaseList.get(index).getCurrency());
        order.setServerId(unionRole.getServerId());
        order.setServerName(unionRole.getServerName());
        order.setRoleId(unionRole.getRoleId());
        order.setRoleName(unionRole.getRoleName());
        order.setCpOrderId(googlePurchaseList.get(index).getCpOrderId());
        order.setPayWay(MetaData.getInstance(getContext()).getValue("UNION_PLATFORM"));
        order.setExt(unionRole.getExt());
        UnionHttpApi.createOrder(getContext(), order, new DispatcherCallback<OrderInfo>() {

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "createOrder" + e.getMessage());
                // A failed or errored order request skips this entry without setting its status
                // and continues with the next index.
                multipleRequest(index + 1);
            }

            @Override
            public void onFailure(int errCode, String message) {
                Log.d(TAG, "createOrder" + message);
                multipleRequest(index + 1);
            }

            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                // A success without an order id is treated like a failure: the entry is skipped.
                if (TextUtils.isEmpty(orderInfo.orderId)) {
                    multipleRequest(index + 1);
                    return;
                }
                checkOrderValid(index, orderInfo.orderId, googlePurchase);
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }


    /**
     * Second step: sends the server order id with the purchase's signature and original JSON for
     * verification. On success, or on either of two specific failure codes, the purchase is
     * consumed; otherwise the chain moves to the next entry.
     */
    private void checkOrderValid(final int index, String gOrderId, final GooglePurchase googlePurchase) {
        DispatcherCallback verifyCallback = new DispatcherCallback<OrderInfo>() {

            @Override
            public void onError(Exception e) {
                Log.d(TAG, e.getMessage());
                multipleRequest(index + 1);
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Failure codes 1014 and 1011 lead to consumption just like success; every other
                // code skips the entry.
                if (errCode == 1014 || errCode == 1011) {
                    Log.d(TAG,"订单已被确认，此次是重新发起的校验请求");
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                }else {
                    Log.d(TAG, message);
                    multipleRequest(index + 1);
                }
            }

            @Override
            public void onSuccess(String message, OrderInfo data) {
                // Revenue tracking sits inside try so that an exception from it cannot stop the
                // consumption in finally.
                try {
                    UnionPay pay = new UnionPay();
                    pay.setAmount(data.amount);
                    pay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getContext(), pay);
                    Log.d(TAG, "商品已确认，上报第三方");
                } catch (Exception e) {
                    Log.i("TAG", "Catch checkOrderValid Exception");
                } finally {
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                }
            }
        };
        Log.d(TAG, "发起校验订单请求");
        UnionHttpApi.verifyReceiptDataWithOrderId(getContext(), new VerifyReceiptDataWithOrderId(gOrderId, googlePurchase.getSignature(), googlePurchase.getOriginalJson(), "GooglePlay"), verifyCallback, new TypeToken<Resp<OrderInfo>>() {
        });
    }


    /**
     * Last step: asks Google Play to consume the purchase token, records the outcome on the entry
     * and then continues with the next index from the consume callback.
     */
    private void consumePurchase(final int index, String token) {
        Log.d(TAG, "执行商品消费:" + index);
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                    Log.d(TAG, "确认商品的消费状态:" + billingResult.getResponseCode());
                    // Only response code OK marks the entry successful; any other code marks it as
                    // an error, and either way the walk continues.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//消费成功
                        googlePurchaseList.get(index).setSuccessful();
                    } else {//消费失败
                        googlePurchaseList.get(index).setError();
                    }
                    multipleRequest(index + 1);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch consumePurchase Exception");
        }
    }

    /**
     * Walks the list recursively from index: flagged entries start generateOrder, whose callbacks
     * call back here with index + 1, and unflagged entries are passed over. Once index reaches the
     * size, every entry is cleaned and the whole list, flagged or not, goes to the success
     * callback. For example, with three entries where only the second is flagged, call 0 passes
     * over, call 1 runs the three steps, call 2 passes over and call 3 reports success.
     */
    private void multipleRequest(int index) {
        if (index < googlePurchaseList.size()) {
            if (googlePurchaseList.get(index).isNeedRequestConsume()) {//请求消耗
                generateOrder(index, googlePurchaseList.get(index));
            } else {
                multipleRequest(index + 1);
            }
        } else {
            for (GooglePurchase pur : googlePurchaseList) {
                pur.clean();
            }
            doSuccessCallback("Successfully", googlePurchaseList);
        }
    }


    /**
     * Uses the role held in memory, otherwise loads and parses the JSON saved under "ooap_role".
     * An empty value or a parse exception returns false and leaves the role null.
     */
    private boolean hasRole() {
        if (unionRole == null) {
            try {
                String role = Cache.getInstance().getFileCache(getContext()).readString("ooap_role", "");
                if (TextUtils.isEmpty(role)) {
                    return false;
                }
                unionRole = BillingClientUtils.getGson().fromJson(role, UnionRole.class);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the current role as JSON under "ooap_role" so that hasRole can restore it if the
     * field is null later; a null role writes nothing.
     */
    private void saveRole() {
        if (unionRole != null) {
            try {
                String gsonStr = BillingClientUtils.getGson().toJson(unionRole);
                Cache.getInstance().getFileCache(getContext()).writeString("ooap_role", gsonStr);
            } catch (Exception e) {
                Log.i("TAG", "Catch saveRole Exception");
            }
        }

    }

    /**
     * Clears the role both in memory and in the file cache, and dismisses the loading view.
     */
    private void resetRole() {
        unionRole = null;
        try {
            Cache.getInstance().getFileCache(getContext()).remove("ooap_role");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            Log.i("TAG", "Catch resetRole Exception");
        }
    }


    private void checkBillingClientIsReady() {
        Log.d(TAG, "checkBillingClientIsReady");
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                initConnection();
            } else {
                queryPurchases();
            }
        } else {
            initConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // A lost connection counts toward the same limit as a failed setup.
        retryConnect();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode ==
                BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        } else {
            retryConnect();
        }
    }

    /**
     * The counter is raised before the test, so after a reset to 0 the first and second failures
     * try again and the third ends the run: at most three connection attempts per run.
     */
    private void retryConnect() {
        curConnectionTime++;
        if (curConnectionTime < 3) {
            checkBillingClientIsReady();
        } else {
            doFailureCallback(-1, "Google Play connection fail,Please try it again later.");
            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
        }
    }

    /**
     * Every result path ends the billing connection first. If no activity is current, the result
     * is logged and dropped, since it can only be posted to an activity's UI thread.
     */
    private void doSuccessCallback(final String message, final List<GooglePurchase> purchases) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DispatcherManager.getInstance().onSuccess(callback, message, purchases);
            }
        });
    }

    private void doFailureCallback(final int errorCode, final String message) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DispatcherManager.getInstance().onFailure(callback, errorCode, message);
            }
        });
    }

    private void doErrorCallback(final Exception e) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DispatcherManager.getInstance().onError(callback, e);
            }
        });
    }

    /**
     * Purchase updates pushed by the client are ignored; purchases are read only through
     * queryPurchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // A client still connecting is ended too, so its service binding is released.
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Builds a new client and starts connecting. The setup result arrives in
     * onBillingSetupFinished, or in onBillingServiceDisconnected if the link drops. Without any
     * context, the call counts as a failed attempt through retryConnect.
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
        // A client that never became ready is ended before it is replaced.
        destroy();
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * The order matters here. resetRole wipes the cached role before the new one is assigned, and
     * saveRole persists it for hasRole. In "consume" mode a null role fails before anything is
     * saved. The retry counter restarts at 0 for each run.
     */
    public void initToStart(String operaType, UnionRole role, List<GooglePurchase> googlePurchaseList) {
        Log.d(TAG, "initToStart");
        curConnectionTime = 0;
        this.operaType = operaType;
        resetRole();
        unionRole = role;
        if (!TextUtils.isEmpty(operaType) && TextUtils.equals("consume", operaType)) {
            if (role == null) {
                doFailureCallback(-1, "unionRole info is not set");
                return;
            }
        }
        saveRole();
        // The list is taken over only after the role check, so a consume run that fails that check
        // keeps the previous list.
        this.googlePurchaseList = googlePurchaseList;
        checkBillingClientIsReady();
    }

    /**
     * Reads unfinished in-app purchases and, depending on operaType, either collects the ids of
     * qualifying purchases or flags matching entries of the caller's list and starts the consume
     * chain. A qualifying purchase has a product id ending in ".rew", is in state PURCHASED, has
     * an empty getGOrderId and is acknowledged.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: SkuType.INAPP");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult result,
                                                         List<Purchase> purchases) {
                        Log.d(TAG, "onQueryPurchasesResponse: " + result.getResponseCode() + " " + result.getDebugMessage());
                        // The consume parameters are checked only when the query answers, so a
                        // missing list or role is reported as an error after the connection was
                        // made.
                        if (TextUtils.equals("consume", operaType) && (googlePurchaseList == null || googlePurchaseList.size() == 0 || unionRole == null)) {
                            doErrorCallback(new Exception("request parameter error"));
                            return;
                        }
                        // A failed query is reported as such, not as an empty list.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            doFailureCallback(result.getResponseCode(), result.getResponseCode() + " " + result.getDebugMessage());
                            return;
                        }
                        // An empty result ends the run with a failure in both modes.
                        if (purchases.size() == 0) {
                            Log.d(TAG, "未查询到待消费商品:0");
                            destroy();
                            doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                            return;
                        }
                        final List<GooglePurchase> haveNoConsumePurList = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            if (purchase == null) {
                                Log.d(TAG, "未查询到待消费商品:null");
                                continue;
                            }
                            final String json = purchase.getOriginalJson();
                            final Pur pur = BillingClientUtils.getGson().fromJson(json, Pur.class);
                            // only products whose id ends with ".rew" are handled here
                            if (!pur.productId.endsWith(".rew")) {
                                continue;
                            }
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                                continue;
                            }
                            //待处理订单不能消耗
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                                continue;
                            }
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                Log.d(TAG, "Your last purchase state is not purchased");
                                continue;
                            }
                            final String gOrderId = pur.getGOrderId();
                            // Purchases that carry an order id are only logged; they are neither
                            // collected nor flagged.
                            if (!TextUtils.isEmpty(gOrderId)) {
                                Log.d(TAG, "查询到待消费商品订单ID号[" + gOrderId + "]");
                            } else {
                                Log.d(TAG, "已查询到待消费商品[" + pur.productId + "]" + ",确认状态:" + purchase.isAcknowledged());
                                //先确认，然后消费
                                if (!purchase.isAcknowledged()) {
                                    continue;
                                }
                                Log.d(TAG, "未查询到待消费商品透传的订单号");
                                if (TextUtils.equals("consume", operaType)) {
                                    // Matching is by product id, so every list entry with that
                                    // skuId receives this purchase's token, JSON and signature and
                                    // is flagged for consumption.
                                    for (GooglePurchase googlePurchase : googlePurchaseList) {
                                        if (TextUtils.equals(pur.productId, googlePurchase.getSkuId())) {
                                            googlePurchase.setPurchaseToken(pur.purchaseToken);
                                            googlePurchase.setOriginalJson(purchase.getOriginalJson());
                                            googlePurchase.setSignature(purchase.getSignature());
                                            googlePurchase.setNeedRequestConsume(true);
                                        }
                                    }
                                } else if (TextUtils.equals("queryPurchase", operaType)) {
                                    haveNoConsumePurList.add(new GooglePurchase(pur.productId));
                                }
                            }
                        }

                        // Consume mode starts the chain at index 0, and the final result then
                        // comes from multipleRequest. Query mode reports the collected ids, or a
                        // failure when none qualified.
                        if (TextUtils.equals("consume", operaType)) {
                            multipleRequest(0);
                        } else if (TextUtils.equals("queryPurchase", operaType)) {
                            destroy();
                            if (haveNoConsumePurList.size() > 0) {
                                doSuccessCallback("Successfully", haveNoConsumePurList);
                            } else {
                                doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                            }
                        }

                    }
                });
    }

    /**
     * The posted result runnables read this field when they run, so whichever dispatcher is set at
     * that moment receives the result.
     */
    public void setCallback(Dispatcher<List<GooglePurchase>> callback) {
        this.callback = callback;
    }

}
