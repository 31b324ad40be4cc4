/*
 * Persists a list of GPPay purchase records as one JSON string under a single key in the file
 * store that Cache provides. Every write reads the whole list through getLocalData, edits it in
 * memory and writes it all back as JSON, matching records by their receipt data. The singleton
 * takes its store from the application context on first use, so contexts passed in later are not
 * used.
 */
package com.dalrevex.sdk.billing.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.SpOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase 交易相关的本地存储
 */
public class PurchaseStorage {

    private static final String KEY = "IN_APP_PURCHASE";
    private static PurchaseStorage INSTANCE;
    private SpOperator sharePreferenceOperator;
    private Gson gson;

    private PurchaseStorage() {
    }

    public static PurchaseStorage getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PurchaseStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseStorage();
                    INSTANCE.sharePreferenceOperator = Cache.getInstance().getFileCache(context.getApplicationContext());
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    public void add(GPPay pay) {
        if (pay == null) {
            return;
        }
        change(pay, true);
    }

    public void change(GPPay pay, boolean isAdd) {
        List<GPPay> localPay = getLocalData();
        // Only the first record with the same receipt data is removed, so adding a pay whose
        // receipt already exists replaces that record and moves it to the end of the list. The
        // break right after remove keeps the for-each loop from using the iterator of a list it
        // has just changed.
        for (GPPay p : localPay) {
            if (p.getReceiptData().equals(pay.getReceiptData())) {
                localPay.remove(p);
                break;
            }
        }
        if (isAdd) {
            localPay.add(pay);
        }
        try {
            sharePreferenceOperator.writeString(KEY,
                    gson.toJson(localPay));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    public void clear() {
        // Stores an empty string, which getLocalData reads back as an empty list.
        sharePreferenceOperator.writeString(KEY, "");
    }

    public void del(GPPay pay) {
        if (pay == null) {
            return;
        }
        change(pay, false);
    }

    public void delete(String receiptData) {
        List<GPPay> localPay = getLocalData();
        for (GPPay p : localPay) {
            if (p.getReceiptData().equals(receiptData)) {
                localPay.remove(p);
                break;
            }
        }
        try {
            sharePreferenceOperator.writeString(KEY,
                    gson.toJson(localPay));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    public GPPay get(String receiptData) {
        for (GPPay pay : getLocalData()) {
            if (pay.getReceiptData().equals(receiptData)) {
                return pay;
            }
        }
        // When no record matches, the caller gets a new GPPay built from an empty string and a new
        // UnionPay instead of null.
        return new GPPay("", new UnionPay());
    }

    public List<GPPay> getLocalData() {
        String json = sharePreferenceOperator.readString(KEY);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            return gson.fromJson(json, new TypeToken<List<GPPay>>() {
            }.getType());
        }catch (Exception e){
            // Malformed JSON yields an empty list, and the next write then saves that list over
            // the stored value.
            return new ArrayList<>();
        }

    }
}
