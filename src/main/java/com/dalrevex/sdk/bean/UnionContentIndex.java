/*
 * Gson bean for the index-page text of the consent content: a title, two corner titles, the body
 * text, a button group and a privacy-terms item. Each field is bound to an explicit JSON key.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionContentIndex {

    /**
     * title 标题名称
     */
    @SerializedName("title")
    private String title;


    /**
     * top_left_title 左上角标题
     */
    @SerializedName("top_left_title")
    private String topLeftTitle;


    /**
     * top_right_title 右上角标题
     */
    @SerializedName("top_right_title")
    private String topRightTitle;


    /**
     * content 标题内容
     */
    @SerializedName("content")
    private String content;


    /**
     * button 按钮
     */
    @SerializedName("index_button")
    private UnionIndexButton indexButton;

    /**
     * privacy_terms_item 协议标题
     */
    @SerializedName("privacy_terms_item")
    private UnionPrivacyTermsItem privacyTermsItem;

    /**
     * Null when the key is missing; none of the fields has a default value.
     */
    public String getContent() {
        return content;
    }

    /**
     * Parsed by Gson into a nested UnionIndexButton, or null if index_button is absent.
     */
    public UnionIndexButton getIndexButton() {
        return indexButton;
    }

    /**
     * Parsed from privacy_terms_item the same way, and also null if that key is absent.
     */
    public UnionPrivacyTermsItem getPrivacyTermsItem() {
        return privacyTermsItem;
    }

    public String getTitle() {
        return title;
    }

    public String getTopLeftTitle() {
        return topLeftTitle;
    }

    public String getTopRightTitle() {
        return topRightTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIndexButton(UnionIndexButton indexButton) {
        this.indexButton = indexButton;
    }

    public void setPrivacyTermsItem(UnionPrivacyTermsItem privacyTermsItem) {
        this.privacyTermsItem = privacyTermsItem;
    }

    /**
     * Each setter replaces a value only in memory; nothing here re-reads or re-serialises the
     * JSON.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopLeftTitle(String topLeftTitle) {
        this.topLeftTitle = topLeftTitle;
    }

    public void setTopRightTitle(String topRightTitle) {
        this.topRightTitle = topRightTitle;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString, and null ones as "null".
        return "UnionContentIndex{" +
                "title='" + title + '\'' +
                ", topLeftTitle='" + topLeftTitle + '\'' +
                ", topRightTitle='" + topRightTitle + '\'' +
                ", content='" + content + '\'' +
                ", indexButton=" + indexButton +
                ", privacyTermsItem=" + privacyTermsItem +
                '}';
    }
}
