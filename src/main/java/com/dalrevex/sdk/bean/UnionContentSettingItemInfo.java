/*
 * Describes one entry of a content-settings list, decoded by Gson from item_title, item_desc,
 * item_button and type, with a toString for logging.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionContentSettingItemInfo {
    @SerializedName("item_title")
    private String itemTitle;
    @SerializedName("item_desc")
    private String itemDesc;
    @SerializedName("item_button")
    private String itemButton;
    /**
     * Kept as a String exactly as sent; nothing here limits it to particular values.
     */
    @SerializedName("type")
    private String type;

    public String getItemButton() {
        return itemButton;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getType() {
        return type;
    }

    public void setItemButton(String itemButton) {
        this.itemButton = itemButton;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, and a null field prints as 'null', e.g.
        // itemTitle='null' when that key was absent.
        return "UnionContentSettingItemInfo{" +
                "itemTitle='" + itemTitle + '\'' +
                ", itemDesc='" + itemDesc + '\'' +
                ", itemButton='" + itemButton + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
