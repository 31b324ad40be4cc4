/*
 * Body for third-party sign-in with the provider type, open id and user info string, the same
 * fields as OnlyBindThird but with no code.
 */
package com.dalrevex.sdk.http.request;

/**
 * Signs in with a third-party account.
 */
public class SignInWithThird extends UnionReqBody {
    private String type;
    private String openId;
    private String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
