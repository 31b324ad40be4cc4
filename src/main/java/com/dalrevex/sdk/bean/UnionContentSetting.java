/*
 * Holds one content-settings payload decoded by Gson: four text fields, a list of item entries and
 * one button group, each read from the snake_case key named in its annotation. Decoding
 * content_setting_list builds UnionContentSettingItemInfo objects, and content_setting_button
 * builds one UnionContentSettingButton, so the three classes together mirror one nested JSON
 * object.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnionContentSetting {
    @SerializedName("setting_title")
    private String settingTitle;
    @SerializedName("setting_desc")
    private String settingDesc;
    @SerializedName("setting_top_tag")
    private String settingTopTag;
    @SerializedName("setting_authorize")
    private String settingAuthorize;
    @SerializedName("content_setting_list")
    private List<UnionContentSettingItemInfo> contentSettingList;
    @SerializedName("content_setting_button")
    private UnionContentSettingButton contentSettingButton;

    public UnionContentSettingButton getContentSettingButton() {
        return contentSettingButton;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<UnionContentSettingItemInfo> getContentSettingList() {
        return contentSettingList;
    }

    public String getSettingAuthorize() {
        return settingAuthorize;
    }

    public String getSettingDesc() {
        return settingDesc;
    }

    public String getSettingTitle() {
        return settingTitle;
    }

    public String getSettingTopTag() {
        return settingTopTag;
    }

    public void setContentSettingButton(UnionContentSettingButton contentSettingButton) {
        this.contentSettingButton = contentSettingButton;
    }

    public void setContentSettingList(List<UnionContentSettingItemInfo> contentSettingList) {
        this.contentSettingList = contentSettingList;
    }

    public void setSettingAuthorize(String settingAuthorize) {
        this.settingAuthorize = settingAuthorize;
    }

    public void setSettingDesc(String settingDesc) {
        this.settingDesc = settingDesc;
    }

    public void setSettingTitle(String settingTitle) {
        this.settingTitle = settingTitle;
    }

    public void setSettingTopTag(String settingTopTag) {
        this.settingTopTag = settingTopTag;
    }
}
