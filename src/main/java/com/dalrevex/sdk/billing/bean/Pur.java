/*
 * Holds one Play purchase as the billing services see it, and recovers the server order id that
 * was written into it at launch.
 */
package com.dalrevex.sdk.billing.bean;

import android.text.TextUtils;

/**
 * A Google Play purchase read from its original JSON, plus the fields the services copy onto it
 * from the Purchase object.
 */
public class Pur {
    public String productId;
    public int purchaseState;
    public String purchaseToken;
    /**
     * Set at launch: "o:" + server order id for one-time products, the bare order id for
     * subscriptions.
     */
    public String obfuscatedProfileId;

    public String originalJson;
    public String signature;
    public int purchaseTransformState;
    public boolean inAppType;

    /**
     * Returns the server order id carried in obfuscatedProfileId, without its "o:" prefix, or ""
     * when the purchase carries none.
     */
    public String getGOrderId() {
        // Null or empty gives "" rather than null, so callers can test the result with isEmpty.
        if (TextUtils.isEmpty(obfuscatedProfileId)) {
            return "";
        }
        // E.g. "o:A12" gives "A12"; a subscription's bare "A12" comes back unchanged.
        if (obfuscatedProfileId.startsWith("o:")) {
            return obfuscatedProfileId.substring(2);
        }
        return obfuscatedProfileId;
    }
}
