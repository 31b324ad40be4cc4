/*
 * Gson-mapped data holder for a response carrying several URLs and a timestamp. Each field is
 * filled from the JSON key in its @SerializedName. A key absent from the JSON leaves its field
 * null, or 0 for timestamp. Getters and setters simply read and write the fields.
 */
package com.dalrevex.sdk.http.bean;

import com.google.gson.annotations.SerializedName;

public class ReqTime {

    @SerializedName("cs_url")
    private String csUrl;
    @SerializedName("game_url")
    private String gameUrl;
    @SerializedName("gt_url")
    private String gtUrl;

    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;
    /**
     * Filled from "service_agreement_url" even though the field and its accessors use a different
     * name.
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("xk_url")
    private String xkUrl;

    public String getCsUrl() {
        return csUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }
}
