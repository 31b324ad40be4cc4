/*
 * Sends a Google Play receipt, its signature and an order id to the server for verification, and
 * passes the result to the caller's callback through DispatcherManager. Success and failure
 * results go straight through. Only an error result retries the request, by calling
 * verifyPaymentWithoutOrderId again with the same arguments. The class is a lazily created
 * singleton, so its retry counter is shared across calls.
 */
package com.dalrevex.sdk.billing;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;

public class UnionBilling {
    private static final int maxRetryTimes = 3;
    /**
     * Shared by every call on the singleton and never cleared inside verifyPaymentWithoutOrderId;
     * only resetCurRetryTimes sets it back to 0.
     */
    private int curRetryTimes = 0;
    public static final String TAG = "GPB";

    private static volatile UnionBilling INSTANCE;

    private UnionBilling() {
    }

    public static UnionBilling getInstance() {
        if (INSTANCE == null) {
            synchronized (UnionBilling.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionBilling();
                }
            }
        }
        return INSTANCE;
    }

    public void resetCurRetryTimes() {
        curRetryTimes = 0;
    }

    public void verifyPaymentWithoutOrderId(final Activity activity, final String orderId, final String signature, final String receiptData, final DispatcherCallback<OrderInfo> dispatcherCallback) {
        // The counter is raised before the test, so starting from 0, calls one to three send a
        // request and a fourth reports an error without sending: one try plus two retries.
        curRetryTimes++;
        if (curRetryTimes > maxRetryTimes) {
            DispatcherManager.getInstance().onError(dispatcherCallback, new Exception("Server exception,please concat us"));
            return;
        }
        DispatcherCallback callback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onFailure(int errCode, String message) {
                DispatcherManager.getInstance().onFailure(dispatcherCallback, errCode, message);
            }

            @Override
            public void onError(Exception e) {
                verifyPaymentWithoutOrderId(activity, orderId, signature, receiptData, dispatcherCallback);
            }

            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                DispatcherManager.getInstance().onSuccess(dispatcherCallback, message, orderInfo);
            }
        };
        // The HTTP call is started from the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionHttpApi.verifyReceiptDataWithOrderId(activity, new VerifyReceiptDataWithOrderId(orderId, signature, receiptData, "GooglePlay"), callback, new TypeToken<Resp<OrderInfo>>() {
                });
            }
        });
    }

}
