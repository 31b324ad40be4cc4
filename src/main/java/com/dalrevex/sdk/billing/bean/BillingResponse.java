/*
 * Holds the result of one billing step as a code and message, built either from a bare code or
 * copied from a Play BillingResult.
 */
package com.dalrevex.sdk.billing.bean;

import com.android.billingclient.api.BillingResult;

/**
 * Outcome of one Google Play step as the billing clients post it: a response code (0 is OK) and
 * a message for the caller.
 */
public class BillingResponse {
    public int code;
    public String message;

    /**
     * The message stays null on this path, so readers of message must allow for no text.
     */
    public BillingResponse(int code) {
        this.code = code;
    }

    /**
     * Takes the code and the debug message of a Play result.
     */
    public BillingResponse(BillingResult billingResult) {
        this.code = billingResult.getResponseCode();
        this.message = billingResult.getDebugMessage();
    }
}
