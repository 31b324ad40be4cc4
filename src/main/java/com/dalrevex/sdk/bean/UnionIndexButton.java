/*
 * Holds six button labels decoded by Gson from snake_case keys; it has only accessors and no
 * logic, so each field is whatever the JSON carried, or null when its key was missing.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionIndexButton {
    @SerializedName("left_button")
    private String leftButton;
    @SerializedName("middle_button")
    private String middleButton;
    @SerializedName("right_button")
    private String rightButton;
    /**
     * Unlike the setting_ keys in UnionContentSettingButton, this class reads unprefixed keys such
     * as management_button, so the two classes cannot decode each other's JSON.
     */
    @SerializedName("management_button")
    private String managementButton;
    /**
     * This and termsUrlButton are plain Strings; no URL parsing or validation happens here, so a
     * malformed value passes through unchanged.
     */
    @SerializedName("privacy_url_button")
    private String privacyUrlButton;
    @SerializedName("terms_url_button")
    private String termsUrlButton;

    public String getLeftButton() {
        return leftButton;
    }

    public String getManagementButton() {
        return managementButton;
    }

    public String getMiddleButton() {
        return middleButton;
    }

    public String getPrivacyUrlButton() {
        return privacyUrlButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public String getTermsUrlButton() {
        return termsUrlButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public void setManagementButton(String managementButton) {
        this.managementButton = managementButton;
    }

    public void setMiddleButton(String middleButton) {
        this.middleButton = middleButton;
    }

    public void setPrivacyUrlButton(String privacyUrlButton) {
        this.privacyUrlButton = privacyUrlButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public void setTermsUrlButton(String termsUrlButton) {
        this.termsUrlButton = termsUrlButton;
    }
}
