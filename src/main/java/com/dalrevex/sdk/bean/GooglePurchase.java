/*
 * Holds one Google Play purchase as it moves through the payment flow: the order fields set when
 * the flow starts, a status string, and the token, signature and original JSON set on success. The
 * SKU constructor and clean() both serialise the object with GsonUtils and store the result as the
 * inherited response JSON. That stored copy therefore reflects the state at the moment of the call
 * and is not refreshed by later setters. Two purchases are equal when their SKU ids match, with
 * null matching null.
 */
package com.dalrevex.sdk.bean;

import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.GsonUtils;

import java.io.Serializable;

/**
 * BaseResponse is not Serializable, so Java serialization keeps only this class's fields, and the
 * two JSON strings come back null after deserialisation.
 */
public class GooglePurchase extends BaseResponse implements Serializable {
    /**
     * 进入购买流程productId
     */
    private String           skuId;
    /**
     * 进入购买流程的cpOrderId
     */
    private String           cpOrderId;
    /**
     * 进入购买流程的currency
     */
    private String           currency;
    /**
     * 进入购买流程的amount
     */
    private double           amount;
    /**
     * 购买流程的status
     * <p>
     * "" 初始, "error" 失败, "successful" 成功
     */
    private String           status     = "";
    /**
     * 购买成功返回的purchaseToken
     */
    private String           purchaseToken;
    /**
     * 购买成功返回的signature
     */
    private String           signature;
    /**
     * 购买成功返回的originalJson
     */
    private String           originalJson;
    private String           gOrderId;
    /**
     * 商品类型
     */
    private boolean          inAppType;
    /**
     * 是否需要执行消耗结算流程
     */
    private boolean          needRequestConsume;
    /**
     * Leaves status at "" and the response JSON unset.
     */
    public GooglePurchase() {

    }

    /**
     * The snapshot taken here holds the SKU id, status "" and the default values of the other
     * fields.
     */
    public GooglePurchase(String skuId) {
        this.skuId = skuId;
        // A serialisation failure is only printed, and the response JSON then keeps its previous
        // value.
        try {
            String json = GsonUtils.toJson(this);
            setResponseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the three fields set on success but keeps the order fields and status, then refreshes
     * the JSON snapshot to match.
     */
    public void clean() {
        purchaseToken = null;
        originalJson = null;
        signature = null;
        try {
            String json = GsonUtils.toJson(this);
            setResponseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GooglePurchase)) {
            return false;
        }
        GooglePurchase other = (GooglePurchase) obj;
        // In effect this is TextUtils.equals on skuId. For example, two purchases of SKU "a" with
        // different cpOrderIds are equal, so a set holds only one of them.
        return !(skuId == null && other.skuId != null) && !(other.skuId == null && skuId != null) && TextUtils.equals(skuId, other.skuId);
    }

    public double getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGOrderId() {
        return gOrderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Only skuId is hashed, as equals looks only at skuId.
        result = prime * result + ((skuId == null) ? 0 : skuId.hashCode());
        return result;
    }

    public boolean isInAppType() {
        return inAppType;
    }

    public boolean isNeedRequestConsume() {
        return needRequestConsume;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Sets one of the three status strings documented on the status field.
     */
    public void setError() {
        status = "error";
    }

    public void setGOrderId(String gOrderId) {
        this.gOrderId = gOrderId;
    }

    public void setInAppType(boolean inAppType) {
        this.inAppType = inAppType;
    }

    public void setNeedRequestConsume(boolean needRequestConsume) {
        this.needRequestConsume = needRequestConsume;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    /**
     * Accepts any string, unlike setError and setSuccessful.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccessful() {
        status = "successful";
    }

    @Override
    public String toString() {
        // Lists every field except inAppType.
        return "GooglePurchase{" +
                "skuId='" + skuId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", status='" + status + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signature='" + signature + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", gOrderId='" + gOrderId + '\'' +
                ", needRequestConsume=" + needRequestConsume +
                '}';
    }
}
