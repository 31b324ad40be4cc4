/*
 * Gson bean for the consent-mode response that EUStorage reads to choose its path. It carries the
 * region flag, whether AppsFlyer data was already returned, whether to show the consent dialog and
 * how often it has been shown, and the localised dialog content.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionConsentData {

    /**
     * in_eu int
     * 欧盟状态 1:非欧盟；2；欧盟
     */
    @SerializedName("in_eu")
    private int inEu;

    /**
     * af_data_return_status int
     * AF是否调用过 1：未调用过 2：调用过
     */
    @SerializedName("af_data_return_status")
    private int afDataReturnStatus;

    /**
     * show_win int
     * 是否显示弹窗 是欧盟并且没有授权过显示弹窗
     */
    @SerializedName("show_win")
    private int showWin;

    /**
     * country string
     * 国家
     */
    @SerializedName("country")
    private String country;
    /**
     * 展示次数
     *
     */
    @SerializedName("show_times")
    private int showTimes;



    /**
     * content_info
     * 语言信息
     */
    @SerializedName("content_info")
    private UnionContentIInfo contentInfo;


    /**
     * 是否是更新 需要处理AF上报
     */
    private boolean updatePage;

    /**
     * EUStorage passes the built consent list to AppsFlyer only when this is 2. There is no
     * setter, so only parsed JSON sets it.
     */
    public int getAfDataReturnStatus() {
        return afDataReturnStatus;
    }

    public UnionContentIInfo getContentInfo() {
        return contentInfo;
    }

    public String getCountry() {
        return country;
    }

    public int getInEu() {
        return inEu;
    }

    /**
     * A value of 0 on a first-run request makes EUStorage log the dialog-open event.
     */
    public int getShowTimes() {
        return showTimes;
    }

    /**
     * EUStorage shows the dialog only when this is 2, and it forces the value to 2 on update
     * requests.
     */
    public int getShowWin() {
        return showWin;
    }

    public boolean isUpdatePage() {
        return updatePage;
    }

    public void setContentInfo(UnionContentIInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setInEu(int inEu) {
        this.inEu = inEu;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setShowWin(int showWin) {
        this.showWin = showWin;
    }

    public void setUpdatePage(boolean updatePage) {
        this.updatePage = updatePage;
    }

    @Override
    public String toString() {
        return "UnionConsentData{" +
                "inEu=" + inEu +
                ", afDataReturnStatus=" + afDataReturnStatus +
                ", showWin=" + showWin +
                ", country='" + country + '\'' +
                ", showTimes=" + showTimes +
                ", contentInfo=" + contentInfo +
                ", updatePage=" + updatePage +
                '}';
    }
}
