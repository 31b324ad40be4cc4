/*
 * Plain data holder with public fields for an order id, its amount and its currency code.
 */
package com.dalrevex.sdk.billing.bean;

/**
 * Order data the backend returns when it creates or verifies an order.
 */
public class OrderInfo {
    public String orderId;
    public double amount;
    public String currency;
}
