/*
 * Carries payment order data (amounts, product, currency, server, role and order identifiers) as
 * plain fields that callers fill through constructors and setters. It implements Serializable and
 * every field is a primitive or a String, so standard Java object serialization can write it.
 * There are no JSON annotations, so any JSON mapping would use the field names as written. The
 * fields are protected, letting subclasses read them directly.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

public class UnionPay implements Serializable {
    /**
     * A double, so decimal amounts such as 0.1 are held as binary approximations; any rounding or
     * conversion to text is left to callers.
     */
    protected double amount;
    protected double stone;
    protected String skuId;
    protected String currency;
    protected String serverId;
    protected String serverName;
    protected String roleId;
    protected String roleName;
    protected String roleLevel;
    protected String signature;
    /**
     * Starts as "1" for every constructor, because field initializers run before constructor
     * bodies; only setPrePay changes it.
     */
    protected String prePay = "1";
    protected String receiptData;
    protected String cpOrderId;
    protected String ext;
    protected String skuDesc;
    protected String payWay;
    protected String createTime;

    /**
     * Leaves amount and stone at 0.0 and every String null except prePay, so callers must supply
     * the order data through setters.
     */
    public UnionPay() {
    }

    /**
     * Stores the nine passed values; skuDesc, stone, roleLevel, signature, receiptData, payWay and
     * createTime keep their defaults. For example, new UnionPay("sku1", 0.99, "USD", ...) gives
     * amount 0.99, stone 0.0, skuDesc null and prePay "1".
     */
    public UnionPay(String skuId, double amount, String currency,
                    String serverId, String serverName, String roleId, String roleName, String cpOrderId,
                    String ext) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
    }

    /**
     * Same as the nine-argument constructor but also stores skuDesc, which comes second in the
     * argument list; passing null for it gives the same state as the shorter constructor.
     */
    public UnionPay(String skuId, String skuDesc, double amount, String currency,
                    String serverId, String serverName, String roleId, String roleName, String cpOrderId,
                    String ext) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.skuDesc = skuDesc;
        this.ext = ext;
    }

    public double getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExt() {
        return ext;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getPrePay() {
        return prePay;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSignature() {
        return signature;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public String getSkuId() {
        return skuId;
    }

    public double getStone() {
        return stone;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPrePay(String prePay) {
        this.prePay = prePay;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setStone(double stone) {
        this.stone = stone;
    }
}
