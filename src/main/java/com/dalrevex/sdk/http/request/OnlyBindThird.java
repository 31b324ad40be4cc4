/*
 * Body binding a third-party account by type, open id and user info string, with an optional code.
 */
package com.dalrevex.sdk.http.request;

/**
 * Binds a third-party account to the current user.
 */
public class OnlyBindThird extends UnionReqBody {
    private String type;
    private String openId;
    private String openUserInfo;
    private String code;

    public OnlyBindThird(String type, String openId, String openUserInfo, String code) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
        this.code = code;
    }

    /**
     * Leaves code null, which is the only difference from the four-argument constructor; use it
     * when the bind needs no code.
     */
    public OnlyBindThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
