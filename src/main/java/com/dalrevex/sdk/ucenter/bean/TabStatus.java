/*
 * The constructor sets the tab's icon and type. The JSON key hasMessage fills hasUnread, which
 * starts false.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A profile tab (icon and TABTYPE_* kind) with its unread dot; also the unread answer of the
 * server.
 */
public class TabStatus {
    public int iconRes;
    public String tabType;
    @SerializedName("hasMessage")
    public boolean hasUnread;

    public TabStatus(int iconRes, String tabType) {
        this.iconRes = iconRes;
        this.tabType = tabType;
    }
}
