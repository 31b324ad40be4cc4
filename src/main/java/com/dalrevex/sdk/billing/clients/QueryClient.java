/*
 * Fetches Play product details for a list of ids, merges subscription and in-app results into
 * ProductDetailsStorage, and hands them to a dispatcher as UnionSku values. querySkuDetails
 * answers at once from storage when it can; otherwise it connects, clears resultMap and sends one
 * query per product type. Each query adds a null slot in resultMap, and its response fills that
 * slot. The response that leaves no null slot ends the connection, merges all lists into storage
 * and reports success on the UI thread. initSDK must run before querySkuDetails, since
 * billingClient is only built there.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.storage.ProductDetailsStorage;
import com.dalrevex.sdk.billing.utils.SkuUtils;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class QueryClient {
    public final static String TAG = "QueryClient";
    private BillingClient billingClient;

    /**
     * One slot per product type of the current query: null while its request is pending, and the
     * returned list once answered.
     */
    private Map<String, List<ProductDetails>> resultMap = new HashMap<>();

    private QueryClient() {
    }

    /**
     * When activity is null, the loading view is still dismissed but callback is not invoked.
     */
    private void doFailureCallback(final Activity activity, final Dispatcher<Map<String, UnionSku>> callback, final int responseCode, final String debugMessage) {
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        ViewManager.dismissLoading();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onFailure(callback, responseCode, responseCode + " " + debugMessage);
                }
            });
        }
    }

    /**
     * The details map is read from ProductDetailsStorage for querySkuIds when the UI-thread task
     * runs, so it sees the results merged just before this call.
     */
    private void doSuccessCallback(final Activity activity, final List<String> querySkuIds, final Dispatcher<Map<String, UnionSku>> callback) {
        ViewManager.dismissLoading();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, ProductDetails> productDetailsMap = ProductDetailsStorage.getDetailsMap(querySkuIds);
                    DispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2UnionSku(productDetailsMap));
                }
            });
        }
    }

    private static volatile QueryClient INSTANCE;

    public static QueryClient getInstance() {
        if (null == INSTANCE) {
            synchronized (QueryClient.class) {
                if (null == INSTANCE) {
                    INSTANCE = new QueryClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Splits ids by the ".sub" suffix: for ["gem.100", "vip.sub"], isSubType true gives
     * ["vip.sub"] and false gives ["gem.100"]. Each id lands in exactly one of the two lists.
     */
    private List<String> getProductIdList(List<String> querySkuIds, boolean isSubType) {
        List<String> productIdList = new ArrayList<>();
        for (String skuId : querySkuIds) {
            if (isSubType) {
                if (skuId.endsWith(".sub")) {
                    productIdList.add(skuId);
                }
            } else {
                if (!skuId.endsWith(".sub")) {
                    productIdList.add(skuId);
                }
            }

        }
        return productIdList;
    }

    private void queryProductDetails(final Activity activity, final List<String> querySkuIds, final String productType,
                                     final boolean disableLoading,
                                     final Dispatcher<Map<String, UnionSku>> callback) {
        // An empty id list returns without adding a slot or calling back.
        if (querySkuIds == null || querySkuIds.size() == 0) {
            return;
        }

        List<String> productIdList = getProductIdList(querySkuIds, TextUtils.equals(productType, BillingClient.ProductType.SUBS));
        // No ids of this type means no resultMap slot is added, so requestIsFinish does not wait
        // for this type.
        if (productIdList.size() == 0) {
            return;
        }
        // The slot is added before the request is sent, so requestIsFinish treats this type as
        // pending until its response arrives.
        resultMap.put(productType, null);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : productIdList) {
            Logger.print("QueryClient - queryProductDetails", skuId);
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId) // 商品の商品ID
                    .setProductType(productType) // 商品タイプ(inapp, subs)
                    .build());
        }
        try {
            Logger.print("QueryClient - request", productList.size());
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage + " " + "list.size():" + list.size());
                        // A non-empty answer is stored under the product type of its first entry.
                        // An empty one is stored under the requested type, so the slot still stops
                        // being null.
                        if (list.size() > 0) {
                            for (ProductDetails productDetail : list) {
                                Logger.print("QueryClient - onProductDetailsResponse", productDetail.getProductType(), productDetail.getProductId());
                                resultMap.put(productDetail.getProductType(), list);
                                break;
                            }
                        } else {
                            resultMap.put(productType, list);
                        }

                        // Only the response that completes the last pending slot continues here;
                        // an earlier one just stores its list and waits.
                        if (requestIsFinish()) {
                            // The connection is ended once all types are answered, so the next
                            // querySkuDetails sees the CLOSED state and builds a new client.
                            billingClient.endConnection();
                            if (!disableLoading) {
                                ViewManager.dismissLoading();
                            }
                            Collection<List<ProductDetails>> productDetailsList = resultMap.values();
                            for (List<ProductDetails> productDetails : productDetailsList) {
                                for (ProductDetails productDetail : productDetails) {
                                    // Stored INAPP details are kept when present, while details of
                                    // any other type replace the stored entry for the same id.
                                    if (TextUtils.equals(productDetail.getProductType(), BillingClient.ProductType.INAPP)) {
                                        if (ProductDetailsStorage.getDetailsMap().get(productDetail.getProductId()) == null) {
                                            ProductDetailsStorage.getDetailsMap().put(productDetail.getProductId(), productDetail);
                                        }
                                    } else {
                                        ProductDetailsStorage.getDetailsMap().put(productDetail.getProductId(), productDetail);
                                    }

                                }
                            }
                            doSuccessCallback(activity, querySkuIds, callback);
                        }
                    } else {
                        // A failure for either type ends the connection and reports to the
                        // callback at once.
                        billingClient.endConnection();
                        doFailureCallback(activity, callback, responseCode, debugMessage);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is reported with code -1 and the
            // exception message.
            Log.e(TAG, "onBillingSetupFinished: " + e.getMessage());
            billingClient.endConnection();
            doFailureCallback(activity, callback, -1, e.getMessage());
        }
    }

    /**
     * True when no slot is null. An empty resultMap also counts as finished.
     */
    private boolean requestIsFinish() {
        boolean isAllFinish = false;
        int finishCount = 0;
        Collection<List<ProductDetails>> productDetailsList = resultMap.values();
        for (List<ProductDetails> productDetails : productDetailsList) {
            if (productDetails != null) {
                finishCount++;
            }
        }
        // With slots {subs: null, inapp: [...]}, finishCount is 1 and size is 2, so the result is
        // false until the subs response fills its slot.
        if (finishCount == resultMap.size()) {
            isAllFinish = true;
        }
        return isAllFinish;
    }

    /**
     * Builds a client without connecting. Purchase updates are ignored because this client is only
     * used for product queries, and querySkuDetails calls this again to replace a CLOSED client.
     */
    public void initSDK(Application app) {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(app)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // do nothing
                    }
                })
                .enablePendingPurchases()
                .build();
    }


    public void querySkuDetails(final Activity activity, final List<String> querySkuIds, final boolean disableLoading, final Dispatcher<Map<String, UnionSku>> callback) {

        if (querySkuIds != null && querySkuIds.size() != 0) {
            // Duplicates are removed keeping first-seen order, so ["a", "b", "a"] becomes ["a",
            // "b"]; skuList is what is queried and later looked up.
            List<String> skuList = new ArrayList<>(new LinkedHashSet<>(querySkuIds));
            // When the storage check returns no ids, details come straight from
            // ProductDetailsStorage on the calling thread, with no connection and no loading view.
            if (ProductDetailsStorage.getDetailsIsNullProductIdList(skuList).size() == 0) {
                Logger.print("QueryClient - querySkuDetails");
                Map<String, ProductDetails> productDetailsMap = ProductDetailsStorage.getDetailsMap(querySkuIds);
                DispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2UnionSku(productDetailsMap));
                return;
            }
            if (!disableLoading) {
                ViewManager.showLoading(activity);
            }
            // A client ended by an earlier query can't be reused, so a new one is built.
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
                initSDK(activity.getApplication());
            }
            // A failed setup is reported through doFailureCallback without any query being sent; a
            // later disconnect is reported the same way with SERVICE_DISCONNECTED.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    doFailureCallback(activity, callback, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // resultMap is cleared only after setup succeeds, so slots left from an
                        // earlier query can't hold back requestIsFinish for this one.
                        resultMap.clear();
                        // Subscription ids are queried before in-app ids, and both calls run
                        // inside this one setup callback.
                        queryProductDetails(activity, skuList, BillingClient.ProductType.SUBS, disableLoading, callback);
                        queryProductDetails(activity, skuList, BillingClient.ProductType.INAPP, disableLoading, callback);
                    } else {
                        doFailureCallback(activity, callback, responseCode, debugMessage);
                    }
                }
            });
        } else {
            // A null or empty list only shows this toast; callback is not called.
            Toaster.show(activity, "SKU must be set.");
        }

    }

}
