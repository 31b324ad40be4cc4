/*
 * Carries three button labels decoded by Gson from setting_left_button, setting_middle_button and
 * setting_right_button, and is reached through UnionContentSetting.getContentSettingButton.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionContentSettingButton {
    /**
     * Any key absent from the JSON leaves its field null, so each getter may return null.
     */
    @SerializedName("setting_left_button")
    private String settingLeftButton;
    @SerializedName("setting_middle_button")
    private String settingMiddleButton;
    @SerializedName("setting_right_button")
    private String settingRightButton;

    public String getSettingLeftButton() {
        return settingLeftButton;
    }

    public String getSettingMiddleButton() {
        return settingMiddleButton;
    }

    public String getSettingRightButton() {
        return settingRightButton;
    }

    public void setSettingLeftButton(String settingLeftButton) {
        this.settingLeftButton = settingLeftButton;
    }

    public void setSettingMiddleButton(String settingMiddleButton) {
        this.settingMiddleButton = settingMiddleButton;
    }

    public void setSettingRightButton(String settingRightButton) {
        this.settingRightButton = settingRightButton;
    }
}
