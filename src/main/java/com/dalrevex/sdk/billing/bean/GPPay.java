/*
 * Holds one Google Play payment request: the payment fields inherited from UnionPay, plus a user
 * id and an order id. It also picks the profile id that is sent with the purchase.
 */
package com.dalrevex.sdk.billing.bean;

import com.google.gson.annotations.SerializedName;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.storage.ConfigStorage;

public class GPPay extends UnionPay {
    @SerializedName("userId")
    private String userId;
    private String orderId;

    public GPPay() {
        userId = "";
    }

    /**
     * Copies each payment field from pay through its setter; orderId stays null until setOrderId
     * is called.
     */
    public GPPay(String userId, UnionPay pay) {
        this.userId = userId;
        setSkuId(pay.getSkuId());
        setAmount(pay.getAmount());
        setCurrency(pay.getCurrency());
        setServerId(pay.getServerId());
        setServerName(pay.getServerName());
        setRoleId(pay.getRoleId());
        setRoleName(pay.getRoleName());
        setCpOrderId(pay.getCpOrderId());
        setSignature(pay.getSignature());
        setReceiptData(pay.getReceiptData());
        setExt(pay.getExt());
    }

    /**
     * With config payload "o" the result is "o:" plus orderId, so orderId 123 gives "o:123"; any
     * other payload returns the inherited roleId.
     */
    public String getObfuscatedProfileId() {
        if ("o".equals(ConfigStorage.getCfg().payload)) {
            return "o:" + orderId;
        }
        return roleId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
