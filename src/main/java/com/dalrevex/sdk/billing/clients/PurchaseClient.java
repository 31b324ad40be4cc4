/*
 * Drives a single in-app purchase through Play Billing and reports each step as an event for
 * observers. create builds and connects the BillingClient and shows a loading view.
 * querySkuDetails fetches one product, and onProductDetailsResponse caches it in
 * productDetailsMaps before posting querySkuEvent. launchBillingFlow looks the product up in that
 * cache, so it needs a finished query for the same id, and it posts its outcome to
 * launchErrorEvent. Purchase results arrive in onPurchasesUpdated and go to purchaseUpdateEvent or
 * purchaseErrorEvent; destroy ends the connection and hides the loading view.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingClient";
    /**
     * volatile, so getInstance's double-checked locking publishes a fully built instance.
     */
    private static volatile PurchaseClient INSTANCE;
    private Application app;
    private BillingClient billingClient;
    /**
     * Receives true after a successful setup, and false on a failed setup or a disconnect.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    public SingleLiveEvent<BillingResponse> querySkuEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<BillingResponse> launchErrorEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<BillingResponse> purchaseErrorEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    private Dispatcher<JsonObject> purchaseCallback;
    /**
     * Cache of product details by product id, filled only by onProductDetailsResponse. destroy
     * leaves it in place, so entries outlive a destroy and create cycle of this singleton.
     */
    private final Map<String, ProductDetails> productDetailsMaps = new HashMap<>();

    private PurchaseClient(Application application) {
        this.app = application;
    }

    /**
     * Only the first application passed is kept.
     */
    public static PurchaseClient getInstance(Application application) {
        if (null == INSTANCE) {
            synchronized (PurchaseClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PurchaseClient(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Needs create first, since billingClient is only assigned there; the result goes to
     * consumeResponseListener.
     */
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener consumeResponseListener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * context is only used for the loading view, which this class dismisses in launchBillingFlow
     * or destroy.
     */
    public void create(Activity context) {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        ViewManager.showLoading(context, "Loading...");
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
        ViewManager.dismissLoading();
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Returns null for an id that no successful product query has cached yet.
     */
    public ProductDetails getSkuDetailById(String skuId) {
        return productDetailsMaps.get(skuId);
    }

    public boolean isProductDetailExist(String skuId) {
        return productDetailsMaps.get(skuId) != null;
    }

    /**
     * The loading view is dismissed first, so it is gone on every return path below.
     */
    public void launchBillingFlow(Activity activity, final String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        Log.d(TAG, "launchBillingFlow : " + obfuscatedProfileId);

        ViewManager.dismissLoading();

        // An empty cache means no product query has succeeded, and this case is reported with code
        // USER_CANCELED. A cache that lacks only this id uses SERVICE_DISCONNECTED below.
        if (productDetailsMaps.size() == 0) {
            BillingResponse response = new BillingResponse(BillingClient.BillingResponseCode.USER_CANCELED);
            response.message = "Can not fetch the Sku info, please check your network status";
            launchErrorEvent.postValue(response);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + productId);
        ProductDetails productDetail = productDetailsMaps.get(productId);

        if (productDetail == null) {
            BillingResponse response = new BillingResponse(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            response.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(response);
            return;
        }

        final List<BillingFlowParams.ProductDetailsParams> params = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(params)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId);
        // launchBillingFlow returns once the purchase screen is started or refused; the purchase
        // itself is reported later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
        int responseCode = billingResult.getResponseCode();
        BillingResponse response = new BillingResponse(responseCode);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            response.message = "Could not launch billing flow to make purchase.";
        } else {
            response.message = "Launch billing flow to make purchase.";
        }
        // Both outcomes go to launchErrorEvent, so observers tell success from failure by the
        // response code; for example, OK comes with the message about launching the flow.
        launchErrorEvent.postValue(response);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectionStatus.postValue(false);
    }

    /**
     * Posts true only for OK; every other code posts false, as a disconnect does.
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

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        BillingResponse response = new BillingResponse(billingResult);
        // Only an OK response touches the cache, and skuDetailsList is read only then.
        // querySkuEvent is posted for every response, so waiting observers hear back either way.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails skuDetail : skuDetailsList) {
                // The first details cached for an id are kept; a later query for the same id does
                // not replace them.
                if (productDetailsMaps.get(skuDetail.getProductId()) == null) {
                    productDetailsMaps.put(skuDetail.getProductId(), skuDetail);
                }
            }
        }
        querySkuEvent.postValue(response);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK code with a null or empty list is turned into an error with code
                // USER_CANCELED, so observers of purchaseUpdateEvent only get a non-empty list.
                if (purchaseList == null || purchaseList.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    BillingResponse response = new BillingResponse(BillingClient.BillingResponseCode.USER_CANCELED);
                    response.message = "Can not find this item";
                    purchaseErrorEvent.postValue(response);
                    return;
                }
                purchaseUpdateEvent.postValue(purchaseList);
                break;
            // Each error case below builds a BillingResponse with the original response code and a
            // fixed message for purchaseErrorEvent. Codes not listed, such as SERVICE_UNAVAILABLE,
            // fall to default with "Invalid code".
            case BillingClient.BillingResponseCode.USER_CANCELED:
                BillingResponse responseCanceled = new BillingResponse(responseCode);
                responseCanceled.message = "User canceled the purchase";
                purchaseErrorEvent.postValue(responseCanceled);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                BillingResponse responseAlreadyOwned = new BillingResponse(responseCode);
                responseAlreadyOwned.message = "The user already owns this item, please try it again";
                purchaseErrorEvent.postValue(responseAlreadyOwned);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                BillingResponse responseDeveloperError = new BillingResponse(responseCode);
                responseDeveloperError.message = "Developer error";
                purchaseErrorEvent.postValue(responseDeveloperError);
                break;
            default:
                BillingResponse responseElse = new BillingResponse(responseCode);
                responseElse.message = "Invalid code";
                purchaseErrorEvent.postValue(responseElse);
                break;
        }
    }

    /**
     * Posts the list whatever the response code; the code itself is only logged.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchases);
    }

    /**
     * Needs create first, since billingClient is only assigned there; only INAPP purchases are
     * queried.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
    }

    /**
     * Asks for one INAPP product. The answer arrives in onProductDetailsResponse on this same
     * instance, which fills the cache that launchBillingFlow reads.
     */
    public void querySkuDetails(String skuId) {
        Log.d(TAG, "querySkuDetails:" + skuId);
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder()
                .setProductList(productList);
        billingClient.queryProductDetailsAsync(builder.build(), this);
    }

    public void setPayCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

}
