/*
 * Looks up the order ID stored for a receipt in the local purchase records kept by
 * PurchaseStorage, and holds a lazily created shared Gson.
 */
package com.dalrevex.sdk.billing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;

import java.util.List;

public class BillingClientUtils {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static String queryGOrderIdFromLocalPurchase(Context context,
                                                        String receiptData) {
        try {
            List<GPPay> localPays = PurchaseStorage.getInstance(context)
                    .getLocalData();
            String orderId = "";
            if (localPays.size() > 0) {
                for (GPPay pay : localPays) {
                    if (TextUtils.isEmpty(pay.getReceiptData())) {
                        // del reads and rewrites its own freshly parsed copy of the stored list,
                        // so pruning records with empty receipt data here leaves localPays
                        // unchanged and the loop can go on.
                        PurchaseStorage.getInstance(context).del(pay);
                    } else if (pay.getReceiptData().equals(receiptData)) {
                        orderId = pay.getOrderId();
                        break;
                    }
                }
                return orderId;
            }
        } catch (Exception e) {
            // Any failure while reading or pruning wipes all stored purchase records, and the
            // method then returns an empty string.
            PurchaseStorage.getInstance(context).clear();
        }
        return "";
    }
}
