/*
 * Body naming a third-party account only by its type and open id, with no user info.
 */
package com.dalrevex.sdk.http.request;

/**
 * Identifies a third-party account by type and open id.
 */
public class ThirdSignInRequest extends UnionReqBody {
    private String type;
    private String openId;

    public ThirdSignInRequest(String type, String openId) {
        this.type = type;
        this.openId = openId;
    }
}
