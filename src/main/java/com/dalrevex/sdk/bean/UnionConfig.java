/*
 * Gson bean for the server configuration: web page addresses, switches for the user-centre
 * sections, recharge and event tracking, plus a review status and a timestamp. Gson reads and
 * writes the fields directly and matches each one to its JSON key through @SerializedName, so the
 * accessor names have no effect on parsing.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

//h5地址
public class UnionConfig {

    /**
     * 客服
     */
    @SerializedName("cs_url")
    private String csUrl;
    /**
     * gt
     */
    @SerializedName("gt_url")
    private String gtUrl;
    /**
     * xk
     */
    @SerializedName("xk_url")
    private String xkUrl;
    /**
     * 游戏地址
     */
    @SerializedName("game_url")
    private String  gameUrl;
    /**
     * 是否开启上报功能(默认是不开启的)
     */
    @SerializedName("upload_track_event")
    private boolean tracking    = false;
    /**
     * 隐私协议地址
     */
    @SerializedName("privacy_agreement_url")
    private String  privacyAgreementUrl;
    /**
     * 服务协议地址
     */
    @SerializedName("service_agreement_url")
    private String  teamOfServiceUrl;

    /**
     * gt
     */
    @SerializedName("gt_sp_url")
    private String gtSpUrl;

    /**
     * gt
     */
    @SerializedName("gt_goods_url")
    private String gtGoodsUrl;

    /**
     * gt
     */
    @SerializedName("gt_py_url")
    private String gtPyUrl;

    /**
     * Stored as the server sends it; a missing key leaves 0.
     */
    @SerializedName("timestamp")
    private long   timestamp;
    /**
     * 是否打开充值功能
     */
    @SerializedName("can_recharge")
    private boolean canRecharge = false;
    /**
     * Field initialisers run in the implicit no-arg constructor before Gson fills in values, so a
     * key missing from the JSON keeps the default shown here. This field is public, unlike the
     * others, so callers can also change it without the setter.
     */
    @SerializedName("payload")
    public   String payload     = "o";
    /**
     * Null when the key is absent, like every other address field.
     */
    @SerializedName("network_report_url")
    private String  networkReportUrl;

    /**
     * 是否显示福利
     */
    @SerializedName("is_show_uc_welfare")
    private boolean isShowUcWelfare = true;

    /**
     * 是否显示游戏
     */
    @SerializedName("is_show_uc_game")
    private boolean isShowUcGame = true;


    /**
     * 是否显示消息
     */
    @SerializedName("is_show_uc_message")
    private boolean isShowUcMessage = true;

    /**
     * 审核状态
     */
    @SerializedName("review_status")
    private int reviewStatus;


    public String getCsUrl() {
        return csUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGtGoodsUrl() {
        return gtGoodsUrl;
    }

    public String getGtPyUrl() {
        return gtPyUrl;
    }

    public String getGtSpUrl() {
        return gtSpUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public String getNetworkReportUrl() {
        return networkReportUrl;
    }

    public String getPayload() {
        return payload;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    /**
     * 0 when the server sends no review_status.
     */
    public int getReviewStatus() {
        return reviewStatus;
    }

    /**
     * Read from the service_agreement_url key.
     */
    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    /**
     * False unless the server sends can_recharge as true.
     */
    public boolean isCanRecharge() {
        return canRecharge;
    }

    /**
     * True unless the server sends is_show_uc_game as false; the other two section switches behave
     * the same way.
     */
    public boolean isShowUcGame() {
        return isShowUcGame;
    }

    public boolean isShowUcMessage() {
        return isShowUcMessage;
    }

    public boolean isShowUcWelfare() {
        return isShowUcWelfare;
    }

    /**
     * Backed by upload_track_event and false by default.
     */
    public boolean isTracking() {
        return tracking;
    }

    public void setCanRecharge(boolean canRecharge) {
        this.canRecharge = canRecharge;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGtGoodsUrl(String gtGoodsUrl) {
        this.gtGoodsUrl = gtGoodsUrl;
    }

    public void setGtPyUrl(String gtPyUrl) {
        this.gtPyUrl = gtPyUrl;
    }

    public void setGtSpUrl(String gtSpUrl) {
        this.gtSpUrl = gtSpUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public void setNetworkReportUrl(String networkReportUrl) {
        this.networkReportUrl = networkReportUrl;
    }

    /**
     * Accepts null, which replaces the default.
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * The boolean setters drop the field's "is" prefix, but the JSON key comes from the annotation
     * and is not affected.
     */
    public void setShowUcGame(boolean showUcGame) {
        isShowUcGame = showUcGame;
    }

    public void setShowUcMessage(boolean showUcMessage) {
        isShowUcMessage = showUcMessage;
    }

    public void setShowUcWelfare(boolean showUcWelfare) {
        isShowUcWelfare = showUcWelfare;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    @Override
    public String toString() {
        // Prints every field, with null addresses shown as "null".
        return "UnionConfig{" +
                "csUrl='" + csUrl + '\'' +
                ", gtUrl='" + gtUrl + '\'' +
                ", xkUrl='" + xkUrl + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", privacyAgreementUrl='" + privacyAgreementUrl + '\'' +
                ", teamOfServiceUrl='" + teamOfServiceUrl + '\'' +
                ", gtSpUrl='" + gtSpUrl + '\'' +
                ", gtGoodsUrl='" + gtGoodsUrl + '\'' +
                ", gtPyUrl='" + gtPyUrl + '\'' +
                ", timestamp=" + timestamp +
                ", tracking=" + tracking +
                ", canRecharge=" + canRecharge +
                ", payload='" + payload + '\'' +
                ", networkReportUrl='" + networkReportUrl + '\'' +
                ", isShowUcWelfare=" + isShowUcWelfare +
                ", isShowUcGame=" + isShowUcGame +
                ", isShowUcMessage=" + isShowUcMessage +
                ", reviewStatus=" + reviewStatus +
                '}';
    }
}
