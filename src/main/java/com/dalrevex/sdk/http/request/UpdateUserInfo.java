/*
 * Body carrying the new avatar and nickname together; one constructor sets both.
 */
package com.dalrevex.sdk.http.request;

/**
 * Changes the user's avatar and nickname.
 */
public class UpdateUserInfo extends UnionReqBody {
    private String avatar;
    private String nickname;

    public UpdateUserInfo(String avatar, String nickname) {
        this.avatar = avatar;
        this.nickname = nickname;
    }
}
