/*
 * Keeps one Play Billing connection for re-checking purchases the user already holds. It covers
 * either one-time products or subscriptions, depending on a product type that callers can switch.
 * create() builds the BillingClient and starts connecting, and the setup and disconnect callbacks
 * report readiness through connectionStatus. queryPurchases() sends its result back through
 * queryPurchase. acknowledgePurchase, consumeAsync and queryPurchases use billingClient directly,
 * so create() must run first; the product type and purchase callback are plain fields shared by
 * every caller of the singleton.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.billing.utils.SingleLiveEvent;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

import java.util.List;

public class ReissuedClient implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, PurchasesResponseListener {
    private static final String TAG = "ReissuedClient";

    private Application app;
    private BillingClient billingClient;

    /**
     * Set to true only when setup finishes with OK, and to false on a failed setup or a lost
     * connection.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    /**
     * Carries the list from each onQueryPurchasesResponse, posted whatever the response code was.
     */
    public SingleLiveEvent<List<Purchase>> queryPurchase = new SingleLiveEvent<>();

    //初始化为inapp
    private String productType = BillingClient.ProductType.INAPP;

    // 防止重复初始化
    private static volatile ReissuedClient INSTANCE;

    /**
     * Only stored and returned for callers; nothing in this class invokes it.
     */
    private Dispatcher<JsonObject> purchaseCallback;

    //单例
    private ReissuedClient(Application application) {
        this.app = application;
    }

    /**
     * Double-checked locking on the volatile INSTANCE: the Application from the first call is
     * kept, and the argument of every later call is ignored.
     */
    public static ReissuedClient getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (ReissuedClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ReissuedClient(application);
                }
            }
        }
        return INSTANCE;
    }

    //确认购买
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // billingClient is null until create() has run, so this and the other billing calls need
        // create() first.
        billingClient.acknowledgePurchase(params, responseListener);
    }

    //消耗商品
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Each call builds a fresh client with this object as its listener; enablePendingPurchases
        // must be set before build() for the library to accept the builder.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // A newly built client is not connected yet, so this starts the asynchronous connection,
        // whose result comes back in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // The null check covers destroy() before create(). A client still connecting is ended too.
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");

            billingClient.endConnection();
        }
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Only the status is reported and no reconnect happens here, so connecting again takes
        // another create().
        connectionStatus.postValue(false);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Any non-OK setup code posts false, the same value a disconnect posts.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {

    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        queryPurchase.postValue(list);
    }

    /**
     * TextUtils.equals is null-safe; this is true until setProductTypeSubs() is called, and true
     * again after resetProductType().
     */
    public boolean productTypeIsInApp() {
        return TextUtils.equals(productType, BillingClient.ProductType.INAPP);
    }

    //查询用户已购商品
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: " + productType);
        // Uses the productType current at call time, so a call after setProductTypeSubs() asks for
        // subscriptions; the reply lands in onQueryPurchasesResponse because this object is the
        // listener.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(this.productType).build(),
                this
        );
    }

    //重置商品类型为普通商品
    public void resetProductType() {
        this.productType = BillingClient.ProductType.INAPP;
    }

    //切换商品类型为订阅商品
    public void setProductTypeSubs() {
        this.productType = BillingClient.ProductType.SUBS;
    }

    public void setPurchaseCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
