/*
 * Gson model for one game entry. Each field is filled from the JSON key named in its
 * SerializedName, and the class only gets and sets values, with no checks or conversion.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Game {

    //游戏appId
    @SerializedName("app_id")
    private String appId;
    //游戏图标
    @SerializedName("icon")
    private String icon;

    /**
     * This int comes from "id" and is separate from gameId, which is a String from "game_id", so
     * the two should not be swapped.
     */
    @SerializedName("id")
    private int id;

    //游戏介绍
    @SerializedName("introduction")
    private String introduction;
    //游戏名称
    @SerializedName("name")
    private String name;

    /**
     * Read from "package_name". This is the one field that toString leaves out.
     */
    @SerializedName("package_name")
    private String packageName;
    //游戏下载地址
    @SerializedName("store_url")
    private String storeUrl;

    //是否已经绑定过了
    @SerializedName("is_bind")
    private boolean isBind;

    //游戏id
    @SerializedName("game_id")
    private String gameId;

    //游戏的推荐截图
    @SerializedName("game_images")
    private List<String> gameImages;

    //平台积分
    @SerializedName("to_earn")
    private List<Integer> toEarn;


    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returned as stored, so it is null when "game_images" was absent from the JSON.
     */
    public List<String> getGameImages() {
        return gameImages;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Same as the image list: the list from "to_earn" is returned as parsed, or null if the key
     * was missing.
     */
    public List<Integer> getToEarn() {
        return toEarn;
    }

    /**
     * The boolean accessors are named isBind and setBind, while Gson fills the field through the
     * "is_bind" key whatever the accessor names.
     */
    public boolean isBind() {
        return isBind;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * The list is stored by reference, so later edits by the caller show up through getGameImages.
     */
    public void setGameImages(List<String> gameImages) {
        this.gameImages = gameImages;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setToEarn(List<Integer> toEarn) {
        this.toEarn = toEarn;
    }

    /**
     * Prints every field except packageName, in an order that differs from the declaration order.
     */
    @Override
    public String toString() {
        return "Game{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", appId='" + appId + '\'' +
                ", storeUrl='" + storeUrl + '\'' +
                ", isBind=" + isBind +
                ", id=" + id +
                ", gameId='" + gameId + '\'' +
                ", introduction='" + introduction + '\'' +
                ", gameImages=" + gameImages +
                ", toEarn=" + toEarn +
                '}';
    }
}
