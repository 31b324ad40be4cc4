/*
 * Keeps one process-wide Play Billing connection for finding and consuming in-app purchases that
 * already exist. create builds the BillingClient and starts connecting; setup success or failure,
 * and later disconnects, are posted to connectionStatus. queryPurchases asks for owned INAPP
 * purchases, and onQueryPurchasesResponse posts the list to existPurchaseEvent. consumeAsync
 * forwards to the same client. create must run before queryPurchases or consumeAsync, because
 * billingClient is only assigned there.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Application;
import android.util.Log;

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
import com.google.gson.JsonObject;
import com.dalrevex.sdk.billing.utils.SingleLiveEvent;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

import java.util.List;

public class PreReissuedClient implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {

    private static final String TAG = "PreReissuedClient";
    /**
     * volatile, so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile PreReissuedClient INSTANCE;
    private Application app;
    private BillingClient billingClient;
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    private Dispatcher<JsonObject> purchaseCallback;

    private PreReissuedClient(Application application) {
        this.app = application;
    }

    /**
     * Only the application passed on the first call is kept; later arguments are ignored.
     */
    public static PreReissuedClient getInstance(Application application) {
        if (null == INSTANCE) {
            synchronized (PreReissuedClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PreReissuedClient(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Forwards to the current BillingClient; the consume result goes straight to
     * consumeResponseListener, not through this class.
     */
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener consumeResponseListener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Each call builds a new BillingClient with this class as purchase listener, so calling it
     * again after destroy gives a usable connection.
     */
    public void create() {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectionStatus.postValue(false);
    }

    /**
     * Any response code other than OK is posted as false, the same value a disconnect posts.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    /**
     * Purchase updates are ignored here; this client only reads existing purchases through
     * queryPurchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
    }

    /**
     * The list is posted whatever the response code; the code and debug message only reach the
     * log.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchases);
    }

    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
    }

    public void setPurchaseCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }
}
