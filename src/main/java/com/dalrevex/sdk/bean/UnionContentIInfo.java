/*
 * Gson bean for the localised consent content: a language code, the index-page text, and the
 * settings whose items EUStorage turns into Firebase consent entries.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionContentIInfo {

    /**
     * 语言
     */
    private String language;

    /**
     * 语言内容格式
     */
    @SerializedName("content_index")
    private UnionContentIndex contentIndex;

    /**
     * 语言内容格式
     */
    @SerializedName("content_setting")
    private UnionContentSetting contentSetting;

    public UnionContentIndex getContentIndex() {
        return contentIndex;
    }

    /**
     * May be null; EUStorage checks this value and its list before reading the items.
     */
    public UnionContentSetting getContentSetting() {
        return contentSetting;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "UnionContentIInfo{" +
                "language='" + language + '\'' +
                ", contentIndex=" + contentIndex +
                ", contentSetting=" + contentSetting +
                '}';
    }
}
