/*
 * Drives a subscription purchase through Play Billing: connect, look up one subscription product,
 * launch the purchase screen and report each outcome. create() or initConnection() starts the
 * connection. querySkuDetails() leads to productDetails being stored, and launchBillingFlow()
 * reads that field, so details must be queried before a purchase is launched. Each step answers
 * through its own SingleLiveEvent, so observers pick the event matching the step they started.
 * Everything that touches billingClient needs a connection started first, and the singleton shares
 * this state with all callers.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.billing.bean.BillingResponse;
import com.dalrevex.sdk.billing.utils.SingleLiveEvent;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.views.ViewManager;

import java.util.Collections;
import java.util.List;

public class SubscriptionClient implements LifecycleObserver, BillingClientStateListener,
        PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {
    private static final String TAG = "SubscriptionClient";

    private Application app;

    private BillingClient billingClient;

    /**
     * Receives only the response code of a details query; the product itself goes into
     * productDetails.
     */
    public SingleLiveEvent<BillingResponse> querySku = new SingleLiveEvent<>();
    /**
     * Holds the result of the SUBSCRIPTIONS feature check posted by checkFeatureSupported().
     */
    public SingleLiveEvent<BillingResult> supportResult = new SingleLiveEvent<>();

    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    /**
     * Reports whether the purchase screen could be opened, not whether anything was bought; that
     * comes later through purchasesSuccess or purchaseError.
     */
    public SingleLiveEvent<BillingResponse> launchResult = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Purchase>> queryPurchases = new SingleLiveEvent<>();
    /**
     * Gets non-empty purchase lists from onPurchasesUpdated when the code is OK.
     */
    public SingleLiveEvent<List<Purchase>> purchasesSuccess = new SingleLiveEvent<>();
    /**
     * Gets every non-OK purchase update, and also an OK update that carries no purchases.
     */
    public SingleLiveEvent<BillingResponse> purchaseError = new SingleLiveEvent<>();

    // 防止重复初始化
    private static volatile SubscriptionClient INSTANCE;

    /**
     * Only stored and returned for callers; nothing in this class invokes it.
     */
    private Dispatcher<JsonObject> purchaseCallback;

    /**
     * Holds the last product from the latest successful details query; each response resets it to
     * null first, so a failed query leaves nothing to buy.
     */
    private ProductDetails productDetails;

    //单例
    private SubscriptionClient(Application application) {
        this.app = application;
    }

    /**
     * Double-checked locking on the volatile INSTANCE: the Application from the first call is kept
     * and later arguments are ignored.
     */
    public static SubscriptionClient getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (SubscriptionClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SubscriptionClient(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only logs counts and changes no state; e.g. three purchases with one acknowledged log
     * "acknowledged = 1 unacknowledged = 2".
     */
    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int acknowledgedCounter = 0;
        int unacknowledgedCounter = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ++acknowledgedCounter;
            } else {
                ++unacknowledgedCounter;
            }
        }

        Log.d(TAG, "logAcknowledgementStatus: acknowledged = "
                + acknowledgedCounter
                + " unacknowledged = "
                + unacknowledgedCounter);
    }

    //确认购买
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        billingClient.acknowledgePurchase(params, responseListener);
    }

    //查询是否支持订阅商品
    public void checkFeatureSupported() {
        // isFeatureSupported answers synchronously, so the result is posted at once; billingClient
        // must already exist.
        supportResult.postValue(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
    }

    public void create() {
        Log.d(TAG, "onCreate onStart");
        // An existing ready client only rechecks subscription support, an existing client that is
        // not ready is rebuilt, and no client at all means a first connection. The feature check
        // runs here only in the ready case, not after a new connection completes.
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                initConnection();
            }else{
                checkFeatureSupported();
            }
        } else {
            initConnection();
        }
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    public void initConnection() {
        // This replaces any earlier client in the field, which never became ready, after ending it.
        destroy();
        // This object is the listener, so purchase results arrive in onPurchasesUpdated;
        // enablePendingPurchases must be set before build().
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // The connection result arrives later in onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    //订阅商品
    public void launchBillingFlow(
            Activity activity,
            String skuId,
            String userId,
            String orderId
    ) {
        Log.d(TAG, "launchBillingFlow : " + orderId);
        // Strips a leading "o:" marker, e.g. "o:8842" becomes "8842", while "o:" alone becomes
        // empty and takes the error branch below.
        if (orderId != null && orderId.startsWith("o:")) {
            orderId = orderId.substring(2);
        }
        // Dismissed before any outcome, so every path below, including the early return, leaves
        // the loading view closed.
        ViewManager.dismissLoading();
        // TextUtils.isEmpty treats null and empty alike, so a null orderId also ends here with
        // code 1.
        if (TextUtils.isEmpty(orderId)) {
            BillingResponse response = new BillingResponse(1);
            response.message = "Order is empty, please try again";
            launchResult.postValue(response);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + skuId);
        // productDetails is set only by a successful details response, so launching before
        // querySkuDetails() reports failure instead of opening the flow.
        if (productDetails == null) {
            BillingResponse response = new BillingResponse(1);
            response.message = "Could not find SkuDetails to make purchase.";
            launchResult.postValue(response);
        } else {
            // Scans every pricing phase of every offer and keeps the token of the offer that holds
            // the cheapest single phase. For example, offer A with phases of 0 and 4,990,000
            // micros and offer B with one phase of 3,990,000 micros picks A, because 0 is lowest.
            // The strict < keeps the earlier offer on a tie.
            long priceAmountMicrosMin = Long.MAX_VALUE;
            String offerToken = "";
            //找到对应的商品最低出价
            if(productDetails.getSubscriptionOfferDetails() != null){
                for(ProductDetails.SubscriptionOfferDetails details: productDetails.getSubscriptionOfferDetails()){
                    for(ProductDetails.PricingPhase pricingPhase: details.getPricingPhases().getPricingPhaseList()){
                        if(pricingPhase.getPriceAmountMicros() < priceAmountMicrosMin){
                            priceAmountMicrosMin = pricingPhase.getPriceAmountMicros();
                            offerToken = details.getOfferToken();
                        }
                    }
                }
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productDetails)
                                    // 获取productDetails.getSubscriptionOfferDetails()中某个要素的setOfferToken
                                    .setOfferToken(offerToken)
                                    .build());
            // 初始化BillingFlowParams。
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(userId)
                    .setObfuscatedProfileId(orderId)
                    .build();

            // This only opens the purchase screen; its code says whether that worked, and the
            // purchase result arrives later in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            int status = billingResult.getResponseCode();
            BillingResponse response = new BillingResponse(status);
            if (status != BillingClient.BillingResponseCode.OK) {
                // 处理异常。
                response.message = "Could not launch billing flow to make purchase.";
            } else {
                response.message = "Launch billing flow to make purchase.";
            }
            launchResult.postValue(response);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // No reconnect happens here; a later create() finds the client not ready and rebuilds it.
        connectionStatus.postValue(false);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        //验证skuDetails列表，并处理回应结果
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        if (list != null) {
            Log.d(TAG, "onSkuDetailsResponse list: " + list.size());
        }
        // Cleared before the response is read, so a product from an earlier query is never reused
        // after a failed one.
        productDetails = null;
        BillingResponse response = new BillingResponse(responseCode);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Each pass overwrites the field, so if several products came back only the last would
            // be kept; querySkuDetails requests a single id.
            for (ProductDetails productDetails: list) {
                this.productDetails = productDetails;
            }
        }
        // Posted for every response code with no message set, so observers tell success only from
        // the code.
        querySku.postValue(response);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        //处理用户完成购买的商品对象,只要购买有变化（刚买的、取消的）这个回调都会执行
        //处理成功的用例、用户已拥有该商品、错误和任何其他状态代码的用例。
        //如果billingResult的状态为OK，订阅成功
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK: //订阅成功
                // An OK code with a null or empty list is reported as an error with code 1 rather
                // than as a success.
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    BillingResponse response = new BillingResponse(1);
                    response.message = "Can not find this item";
                    purchaseError.postValue(response);
                } else {
                    //处理已购订阅的商品
                    purchasesSuccess.postValue(purchases);
                }
                break;
            // Cancellation, ownership and developer errors each keep the library's own code and
            // differ only in the message.
            case BillingClient.BillingResponseCode.USER_CANCELED: //用户取消订阅
                BillingResponse responseCanceled = new BillingResponse(responseCode);
                responseCanceled.message = "User canceled the purchase";
                purchaseError.postValue(responseCanceled);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: // 用户已经订阅成功
                BillingResponse responseAlreadyOwned = new BillingResponse(responseCode);
                responseAlreadyOwned.message = "The user already owns this item, please try it again";
                purchaseError.postValue(responseAlreadyOwned);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: //错误
                BillingResponse responseDeveloperError = new BillingResponse(responseCode);
                responseDeveloperError.message = "Developer error";
                purchaseError.postValue(responseDeveloperError);
                break;
            default: //错误结果
                //处理任何其他错误代码。
                BillingResponse responseElse = new BillingResponse(responseCode);
                // Any code not matched above, including network or service errors, lands here with
                // the same generic message.
                responseElse.message = "Invalid code";
                purchaseError.postValue(responseElse);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        queryPurchases.postValue(list);
        // Counting runs after the list is posted and only adds a log line.
        logAcknowledgementStatus(list);
    }

    //查询用户已购订阅商品
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: SUBS");
        // The product type is fixed to SUBS here; the reply goes to onQueryPurchasesResponse
        // because this object is the listener.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                this
        );
    }

    //查询订阅产品详情
    public void querySkuDetails(String skuId) {
        Log.d(TAG, "querySkuDetails");
        // Builds a one-item request that treats the given id as a subscription; the reply comes to
        // onProductDetailsResponse, which sets productDetails for launchBillingFlow.
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                this
        );
    }

    public void setPurchaseCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
