/*
 * Stand-in for the Google Play Store's billing service, seen through the billing library's
 * BillingClient (7.1.1). It holds one store account in memory: a product table the test or
 * example fills, and the purchases the account owns. A billing flow ends unpaid (user cancelled)
 * unless the test itself calls payNextFlow(); purchases are listed only once paid or redeemed;
 * consume removes a purchase and acknowledge marks it. Answers arrive on the main looper, as the
 * library delivers them. Tests plug it in by a Robolectric shadow of BillingClient.Builder.build().
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingClient extends BillingClient {

    private static final Map<String, JSONObject> PRODUCTS = new LinkedHashMap<>();
    private static final List<JSONObject> OWNED = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    public PlayStoreBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Puts a product in the store's table: a one-time product ("inapp") or a monthly subscription
     * ("subs") at priceMicros in currency.
     */
    public static synchronized void addProduct(String productId, String productType, long priceMicros, String currency) {
        try {
            // formattedPrice is code plus amount, e.g. 1990000 micros in USD gives "USD 1.99" and
            // 1000000 gives "USD 1"; the real store formats it for the user's locale, usually with
            // a currency sign.
            JSONObject price = new JSONObject()
                    .put("priceAmountMicros", priceMicros)
                    .put("priceCurrencyCode", currency)
                    .put("formattedPrice", currency + " " + BigDecimal.valueOf(priceMicros, 6).stripTrailingZeros().toPlainString());
            JSONObject product = new JSONObject()
                    .put("productId", productId)
                    .put("type", productType)
                    .put("title", productId)
                    .put("name", productId)
                    .put("description", productId)
                    .put("skuDetailsToken", token("details", productId));
            if (ProductType.SUBS.equals(productType)) {
                // Every subscription gets one monthly base plan with a single endlessly recurring
                // phase; real products carry whatever plans and offers the Play Console defines.
                price.put("billingPeriod", "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0);
                product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                        .put("basePlanId", "monthly")
                        .put("offerIdToken", token("offer", productId))
                        .put("offerTags", new JSONArray())
                        .put("pricingPhases", new JSONArray().put(price))));
            } else {
                product.put("oneTimePurchaseOfferDetails", price.put("offerIdToken", token("offer", productId)));
            }
            PRODUCTS.put(productId, product);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The next billing flow ends paid. Only a test's own call sets this.
     */
    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    /**
     * A purchase made outside the app (a promo code or a pre-registration reward) lands in the
     * account, not yet acknowledged.
     */
    public static synchronized Purchase redeem(Context context, String productId) {
        JSONObject product = PRODUCTS.get(productId);
        String type = product == null ? ProductType.INAPP : product.optString("type");
        return toPurchase(own(productId, type, context.getPackageName(), null, null));
    }

    /**
     * The game's server acknowledges a purchase through the Play Developer API.
     */
    public static synchronized boolean acknowledgeFromServer(String purchaseToken) {
        JSONObject owned = find(purchaseToken);
        if (owned == null) {
            return false;
        }
        put(owned, "acknowledged", true);
        return true;
    }

    /**
     * The purchases the account holds now (consumed ones are gone).
     */
    public static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject owned : OWNED) {
            purchases.add(toPurchase(owned));
        }
        return purchases;
    }

    /**
     * Empties the product table and the account.
     */
    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        nextFlowPaid = false;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        if (state == ConnectionState.CLOSED) {
            post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused")));
            return;
        }
        state = ConnectionState.CONNECTED;
        // Connects at once and reports OK on the next main-looper turn, never passing through
        // CONNECTING and never failing, unlike a real service binding.
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        // Every feature is reported supported once connected; the real client answers per feature
        // and per Play Store version.
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        if (!isReady()) {
            post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected"), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (PlayStoreBillingClient.class) {
            for (Object asked : params.zza()) {
                // 7.1.1 names: Product.zza() is the product id, zzb() its type
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) asked;
                JSONObject json = PRODUCTS.get(product.zza());
                if (json != null && json.optString("type").equals(product.zzb())) {
                    found.add(details(json));
                }
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // 7.1.1 name: zza() is the product type
        queryPurchasesAsync(params.zza(), purchasesListener);
    }

    @Override
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener purchasesListener) {
        if (!isReady()) {
            post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected"), new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (PlayStoreBillingClient.class) {
            for (JSONObject owned : OWNED) {
                if (owned.optString("type").equals(productType)) {
                    purchases.add(toPurchase(owned));
                }
            }
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Shows the flow (OK) and reports its end to the PurchasesUpdatedListener: paid only when the
     * test asked for it, otherwise cancelled by the user.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        // 7.1.1 names: zzh() is the ProductDetailsParams list, zzc()/zzd() the obfuscated account
        // and profile ids, ProductDetailsParams.zza() the ProductDetails
        ProductDetails details = ((BillingFlowParams.ProductDetailsParams) params.zzh().get(0)).zza();
        final BillingResult end;
        final List<Purchase> purchases;
        synchronized (PlayStoreBillingClient.class) {
            if (!PRODUCTS.containsKey(details.getProductId())) {
                end = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available");
                purchases = null;
            } else if (ownsProduct(details.getProductId())) {
                end = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
                purchases = null;
            } else if (nextFlowPaid) {
                nextFlowPaid = false;
                end = result(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(toPurchase(own(details.getProductId(),
                        details.getProductType(), context.getPackageName(), params.zzc(), params.zzd())));
            } else {
                end = result(BillingResponseCode.USER_CANCELED, "User canceled");
                purchases = null;
            }
        }
        post(() -> listener.onPurchasesUpdated(end, purchases));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String purchaseToken = params.getPurchaseToken();
        final int code;
        synchronized (PlayStoreBillingClient.class) {
            JSONObject owned = isReady() ? find(purchaseToken) : null;
            code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                    : owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
            if (owned != null) {
                OWNED.remove(owned);
            }
        }
        post(() -> consumeListener.onConsumeResponse(result(code, ""), purchaseToken));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final int code;
        synchronized (PlayStoreBillingClient.class) {
            JSONObject owned = isReady() ? find(params.getPurchaseToken()) : null;
            code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                    : owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
            if (owned != null) {
                put(owned, "acknowledged", true);
            }
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(result(code, "")));
    }

    // Not called by the SDK.

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        // This and the members below throw UnsupportedOperationException, where the real client
        // answers, mostly through the listener.
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        throw new UnsupportedOperationException();
    }

    private void post(Runnable answer) {
        main.post(answer);
    }

    private static boolean ownsProduct(String productId) {
        for (JSONObject owned : OWNED) {
            if (owned.optString("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(String purchaseToken) {
        for (JSONObject owned : OWNED) {
            if (owned.optString("purchaseToken").equals(purchaseToken)) {
                return owned;
            }
        }
        return null;
    }

    /**
     * Records a paid purchase in the account and returns its record.
     */
    private static JSONObject own(String productId, String type, String packageName, String accountId, String profileId) {
        orderCount++;
        JSONObject owned = new JSONObject();
        // The first order is GPA.0000-0001 and the 10000th GPA.0001-0000; real Play order ids have
        // more digit groups.
        put(owned, "orderId", String.format(Locale.US, "GPA.%04d-%04d", orderCount / 10000, orderCount % 10000));
        put(owned, "packageName", packageName);
        put(owned, "productId", productId);
        put(owned, "type", type);
        put(owned, "purchaseTime", System.currentTimeMillis());
        put(owned, "purchaseState", 0);
        put(owned, "purchaseToken", UUID.randomUUID().toString());
        put(owned, "quantity", 1);
        put(owned, "autoRenewing", ProductType.SUBS.equals(type));
        // Unacknowledged purchases stay owned here however long they wait; the real store refunds
        // and revokes them after three days.
        put(owned, "acknowledged", false);
        if (accountId != null) {
            put(owned, "obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            put(owned, "obfuscatedProfileId", profileId);
        }
        OWNED.add(owned);
        return owned;
    }

    /**
     * The Purchase the library builds from the store's JSON; the signature is a digest of it.
     */
    private static Purchase toPurchase(JSONObject owned) {
        try {
            JSONObject json = new JSONObject(owned.toString());
            json.remove("type");
            String text = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // The real store signs the data with the app's RSA licensing key, so checking these
            // signatures against the app's public key fails.
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ProductDetails(String) is package-private in the library.
     */
    private static ProductDetails details(JSONObject json) {
        try {
            Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token(String kind, String productId) {
        // Tokens here are plain Base64 of kind and id, e.g. "offer:gems" encoded; real tokens are
        // opaque strings.
        return Base64.encodeToString((kind + ":" + productId).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
