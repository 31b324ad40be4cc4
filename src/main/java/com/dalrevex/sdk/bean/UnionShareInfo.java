/*
 * Adds a text string and a nested object, decoded by Gson, to the BaseResponse fields, with a
 * toString for logging.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionShareInfo extends BaseResponse {
    @SerializedName("text")
    private String text;
    /**
     * The JSON key is parameters while the Java name is beanInfo, so renaming the field leaves
     * decoding unchanged but editing the annotation does not.
     */
    @SerializedName("parameters")
    private UnionShareBean beanInfo;

    public UnionShareBean getBeanInfo() {
        return beanInfo;
    }

    public String getText() {
        return text;
    }

    public void setBeanInfo(UnionShareBean beanInfo) {
        this.beanInfo = beanInfo;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "UnionShareInfo{" +
                "text='" + text + '\'' +
                ", beanInfo=" + beanInfo +
                '}';
    }
}
