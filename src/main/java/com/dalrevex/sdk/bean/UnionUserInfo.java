package com.dalrevex.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills each field from the JSON key named in its annotation, so renaming a field does not
 * change the wire format.
 */
public class UnionUserInfo {
    /* The tag `@SerializedName` is a decorator/annotation used in the Gson library for Java to specify the name of the JSON field that should be used for serialization and deserialization. */
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("email")
    public String email;
    @SerializedName("account")
    public String account;
    @SerializedName("level")
    public String level;

    @Override
    public String toString() {
        return "UnionUserInfo{" +
                "nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", account='" + account + '\'' +
                ", level='" + level + '\'' +
                '}';
    }

    /**
     * Only email decides validity: null or empty fails, and no other field is checked.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(email);
    }
}
