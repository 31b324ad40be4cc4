/*
 * Holds one product's details as plain mutable fields: identifier, type, several price strings
 * with a currency code, an offer type and billing-period data. It has no JSON annotations and does
 * not implement Serializable, so callers create it with the no-arg constructor and fill it through
 * setters. toString prints all twelve fields in declaration order for logging.
 */
package com.dalrevex.sdk.bean;

public class UnionSku {
    protected String sku;
    protected String type;
    /**
     * All four price fields are Strings, so no arithmetic or currency formatting happens here;
     * whatever string a caller sets is returned unchanged.
     */
    protected String defaultPrice;
    protected String price;
    protected String priceCurrencyCode;
    protected String localPrice;
    /**
     * Int fields default to 0 when never set, so a stored 0 cannot be told apart from an explicit
     * 0.
     */
    protected int offerType;
    /**
     * Both period fields are free-form Strings; nothing parses or checks their format.
     */
    protected String billingPeriod;
    protected String freeBillingPeriod;
    /**
     * billingCycleCount and billingRecurrenceMode are stored as given, with no range check, so
     * negative values pass through.
     */
    protected int billingCycleCount;
    protected int billingRecurrenceMode;
    protected String billingFormattedPrice;

    /**
     * The only constructor; it leaves Strings null and ints 0.
     */
    public UnionSku() {
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public String getBillingFormattedPrice() {
        return billingFormattedPrice;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public int getBillingRecurrenceMode() {
        return billingRecurrenceMode;
    }

    public String getDefaultPrice() {
        return defaultPrice;
    }

    public String getFreeBillingPeriod() {
        return freeBillingPeriod;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public int getOfferType() {
        return offerType;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingFormattedPrice(String billingFormattedPrice) {
        this.billingFormattedPrice = billingFormattedPrice;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public void setBillingRecurrenceMode(int billingRecurrenceMode) {
        this.billingRecurrenceMode = billingRecurrenceMode;
    }

    public void setDefaultPrice(String defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public void setFreeBillingPeriod(String freeBillingPeriod) {
        this.freeBillingPeriod = freeBillingPeriod;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are not, e.g. offerType=0 next to
        // billingPeriod='null' for a fresh instance.
        return "UnionSku{" +
                "sku='" + sku + '\'' +
                ", type='" + type + '\'' +
                ", defaultPrice='" + defaultPrice + '\'' +
                ", price='" + price + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", localPrice='" + localPrice + '\'' +
                ", offerType=" + offerType +
                ", billingPeriod='" + billingPeriod + '\'' +
                ", freeBillingPeriod='" + freeBillingPeriod + '\'' +
                ", billingCycleCount=" + billingCycleCount +
                ", billingRecurrenceMode=" + billingRecurrenceMode +
                ", billingFormattedPrice='" + billingFormattedPrice + '\'' +
                '}';
    }
}
