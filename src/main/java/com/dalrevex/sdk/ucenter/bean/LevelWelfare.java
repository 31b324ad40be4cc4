/*
 * Gson model that pairs one icon set with a list of per-level gift rows.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LevelWelfare {
    //左右icon
    @SerializedName("icon")
    private WelfareIcon icon;
    //福利数组
    @SerializedName("level_list")
    private List<WelfareGift> levelList;


    /**
     * There is a single WelfareIcon for the whole response, not one per entry in levelList.
     */
    public WelfareIcon getIcon() {
        return icon;
    }

    /**
     * Null when "level_list" is absent from the JSON, and an empty list when the server sends an
     * empty array.
     */
    public List<WelfareGift> getLevelList() {
        return levelList;
    }

    public void setIcon(WelfareIcon icon) {
        this.icon = icon;
    }

    public void setLevelList(List<WelfareGift> levelList) {
        this.levelList = levelList;
    }

    @Override
    public String toString() {
        return "LevelWelfare{" +
                "icon=" + icon +
                ", levelList=" + levelList +
                '}';
    }
}
