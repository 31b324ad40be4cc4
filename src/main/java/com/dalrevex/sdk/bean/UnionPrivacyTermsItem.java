package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Both URLs are plain strings, null when "privacy_url" or "terms_url" is absent. toString prints
 * both in full.
 */
public class UnionPrivacyTermsItem {
    @SerializedName("privacy_url")
    private String privacyUrl;
    @SerializedName("terms_url")
    private String termsUrl;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    @Override
    public String toString() {
        return "UnionPrivacyTermsItem{" +
                "privacyUrl='" + privacyUrl + '\'' +
                ", termsUrl='" + termsUrl + '\'' +
                '}';
    }
}
