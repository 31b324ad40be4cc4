/*
 * Chains asynchronous steps through LiveData observers on the shared SubscriptionClient, each
 * observer starting the next call: connection, feature support, server order, existing purchases,
 * product details, launch, purchase result, backend verification and acknowledgement. gpPay is the
 * state the steps share: createOrder writes the server's order id into it, and the launch and
 * verification steps read it back. Every failure ends in doFailureCallback and every success in
 * doSuccessCallback. Both dismiss the loading view, notify the client's purchase callback and
 * finish the activity.
 */
package com.dalrevex.sdk.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.views.ViewManager;

import java.util.List;

/**
 * Subscription screen without UI, started with extra "pay" (GPPay). Drives SubscriptionClient:
 * connect, check subscription support, create the server order, settle a subscription bought
 * earlier but not yet acknowledged, else query the product and launch the Play flow; a purchase is
 * verified on the backend and acknowledged. The result goes to the client's purchase callback.
 */
public class UnionSubscriptionActivity extends AppCompatActivity {

    private static final String TAG = "UnionSubscription";
    /**
     * Read from the intent in onCreate. Its orderId is replaced by the server's once createOrder
     * succeeds.
     */
    private GPPay gpPay;

    /**
     * The back key is swallowed; the screen closes only through the result callbacks.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnionBilling.getInstance().resetCurRetryTimes();
        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        // Without a sku no step can run, so the screen fails at once: observers are not registered
        // and create() is never called.
        if (gpPay == null || TextUtils.isEmpty(gpPay.getSkuId())) {
            doFailureCallback("Order info is not set");
            return;
        }
        // The observers are registered before create() so the connection status is seen when it
        // arrives. observe(this, ...) ties them to this activity's lifecycle, so they stop after
        // onDestroy.
        registerObservers();
        ViewManager.showLoading(this, "Loading...");
        client().create();
    }

    @Override
    protected void onDestroy() {
        // The client is a shared instance, and it is released here on every exit path, including
        // the immediate failure in onCreate.
        client().destroy();
        super.onDestroy();
    }

    private SubscriptionClient client() {
        // Looked up with the application on each use rather than held in a field.
        return SubscriptionClient.getInstance(getApplication());
    }

    private void registerObservers() {
        client().connectionStatus.observe(this, connected -> {
            if (connected) {
                client().checkFeatureSupported();
            } else {
                doFailureCallback("Google Play connection fail,Please try it again later.");
            }
        });
        client().supportResult.observe(this, result -> {
            // Only BillingResponseCode.OK counts as support. Any other code fails before
            // createOrder, so no server order is made.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                createOrder();
            } else {
                doFailureCallback("Subscriptions are not supported on this device");
            }
        });
        // The purchase query starts only after the server order exists, in createOrder's success
        // handler.
        client().queryPurchases.observe(this, this::onExistingPurchases);
        client().querySku.observe(this, response -> {
            if (response.code == BillingClient.BillingResponseCode.OK) {
                // Launches with the server order id that createOrder stored in gpPay.
                client().launchBillingFlow(this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getOrderId());
            } else {
                doFailureCallback("Can not fetch the subscription info, code " + response.code);
            }
        });
        client().launchResult.observe(this, response -> {
            // OK here only means the Play flow opened. The purchase itself is handled by the
            // purchasesSuccess observer.
            if (response.code == BillingClient.BillingResponseCode.OK) {
                trackEvent("open_pay_interface");
            } else {
                doFailureCallback(response.message);
            }
        });
        client().purchasesSuccess.observe(this, purchases -> {
            // A result with no purchase for this sku is treated as a failure rather than waited
            // on.
            Purchase purchase = findPurchase(purchases);
            if (purchase == null) {
                doFailureCallback("Your purchase is not match the process");
            } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                doFailureCallback("Your purchase state is pending,please try it again later.");
            } else {
                ViewManager.showLoading(this, "Pending...");
                // Verifies against the order created for this attempt.
                verifyAndAcknowledge(gpPay.getOrderId(), purchase);
            }
        });
        client().purchaseError.observe(this, response -> doFailureCallback(response.message));
    }

    private void createOrder() {
        CreateOrder createOrder = new CreateOrder();
        createOrder.setSkuId(gpPay.getSkuId());
        // Concatenating with an empty string turns the amount into text, so a number 4.99 is sent
        // as "4.99".
        createOrder.setAmount(gpPay.getAmount() + "");
        createOrder.setCurrency(gpPay.getCurrency());
        createOrder.setServerId(gpPay.getServerId());
        createOrder.setServerName(gpPay.getServerName());
        createOrder.setRoleId(gpPay.getRoleId());
        createOrder.setRoleName(gpPay.getRoleName());
        createOrder.setCpOrderId(gpPay.getCpOrderId());
        createOrder.setPayWay("GooglePlay");
        createOrder.setExt(gpPay.getExt());
        UnionHttpApi.createOrder(this, createOrder, new DispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception exception) {
                doFailureCallback(exception.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                doFailureCallback(message);
            }

            @Override
            public void onSuccess(String message, OrderInfo data) {
                // A null answer or an empty order id both fail, because every later step needs the
                // id.
                if (data == null || TextUtils.isEmpty(data.orderId)) {
                    doFailureCallback("Can not create the order");
                    return;
                }
                // Stores the server's order id before querying, since the existing-purchase path
                // and the launch both read it from gpPay.
                gpPay.setOrderId(data.orderId);
                client().queryPurchases();
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * A purchase of this subscription that Play still holds unacknowledged is settled with the
     * order it carries (else the new one) instead of launching a second flow.
     */
    private void onExistingPurchases(List<Purchase> purchases) {
        Purchase purchase = findPurchase(purchases);
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            // Takes the order id carried in the purchase's original JSON. When it is empty, the
            // order created for this attempt is used instead.
            String orderId = BillingClientUtils.getGson().fromJson(purchase.getOriginalJson(), Pur.class).getGOrderId();
            verifyAndAcknowledge(TextUtils.isEmpty(orderId) ? gpPay.getOrderId() : orderId, purchase);
        } else {
            // Otherwise, including a pending or already acknowledged purchase, a new flow starts
            // with the product details query.
            client().querySkuDetails(gpPay.getSkuId());
        }
    }

    private Purchase findPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            // Parses each purchase's JSON and returns the first whose productId equals the sku.
            // The sku was checked non-empty in onCreate, so equals is never called on null.
            Pur pur = BillingClientUtils.getGson().fromJson(purchase.getOriginalJson(), Pur.class);
            if (gpPay.getSkuId().equals(pur.productId)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Verifies the receipt against the order on the backend (1014/1011: verified before), then
     * acknowledges the purchase with Play if the backend has not.
     */
    private void verifyAndAcknowledge(String orderId, final Purchase purchase) {
        UnionBilling.getInstance().resetCurRetryTimes();
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(this, orderId, purchase.getSignature(), purchase.getOriginalJson(), new DispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception exception) {
                doFailureCallback(exception.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                // For these codes, revenue tracking is skipped and the flow goes straight to
                // acknowledgement.
                if (code == 1014 || code == 1011) {
                    acknowledge(purchase);
                } else {
                    doFailureCallback(message);
                }
            }

            @Override
            public void onSuccess(String message, OrderInfo data) {
                // A tracking failure is only logged, so it cannot keep the purchase from being
                // acknowledged. A null data also lands in the catch.
                try {
                    UnionPay unionPay = new UnionPay();
                    unionPay.setAmount(data.amount);
                    unionPay.setCurrency(data.currency);
                    // Only amount and currency are set, so the skuId sent to the channel and the
                    // own log is whatever UnionPay holds by default.
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), unionPay);
                } catch (Exception e) {
                    Log.i(TAG, "trackRevenueEvent: " + e.getMessage());
                }
                acknowledge(purchase);
            }
        });
    }

    private void acknowledge(Purchase purchase) {
        // An acknowledged purchase reports success without another call to Play.
        if (purchase.isAcknowledged()) {
            doSuccessCallback();
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client().acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                doSuccessCallback();
            } else {
                // The backend has already accepted the receipt at this point; only the Play
                // acknowledgement failed.
                doFailureCallback("Please restart the subscription to complete the last order.");
            }
        });
    }

    /**
     * runOnUiThread runs the block at once on the UI thread and posts it from any other thread, so
     * finish() may come before the game's callback fires. Failures always use code 1.
     */
    private void doFailureCallback(final String msg) {
        ViewManager.dismissLoading();
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, msg);
        });
        finish();
    }

    /**
     * The game's success callback receives the fixed message and an empty JsonObject.
     */
    private void doSuccessCallback() {
        ViewManager.dismissLoading();
        final String msg = "The subscription completed successfully";
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), msg, new JsonObject());
        });
        finish();
    }

    /**
     * The event name goes through SDKTrackManager.trackEvent, so the trackers may rename it. An
     * exception is only logged.
     */
    private void trackEvent(String event) {
        try {
            SDKTrackManager.getInstance().trackEvent(getApplicationContext(), event);
        } catch (Exception e) {
            Log.i(TAG, "trackEvent: " + e.getMessage());
        }
    }
}
