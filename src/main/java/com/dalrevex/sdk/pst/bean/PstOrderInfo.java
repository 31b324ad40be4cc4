/*
 * Holds one field, the URL of the payment page returned for an order.
 */
package com.dalrevex.sdk.pst.bean;

/**
 * Backend answer to a third-party channel order: the page that takes the payment.
 */
public class PstOrderInfo {
    public String pwdUrl;
}
