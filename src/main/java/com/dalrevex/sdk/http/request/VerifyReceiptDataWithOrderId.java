/*
 * Receipt check bound to an SDK order id, with payWay naming the channel; it shares its POST path
 * with VerifyReceiptData, and only the fields tell the two apart.
 */
package com.dalrevex.sdk.http.request;

/**
 * Verifies a store receipt against an SDK order.
 */
public class VerifyReceiptDataWithOrderId extends UnionReqBody {
    private String orderId;
    private String signature;
    private String receiptData;
    private String payWay;

    public VerifyReceiptDataWithOrderId(String orderId, String signature, String receiptData, String payWay) {
        this.orderId = orderId;
        this.signature = signature;
        this.receiptData = receiptData;
        this.payWay = payWay;
    }
}
