/*
 * Gson target for the avatars array; a missing key leaves the field null.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Avatar image URLs the user may pick from.
 */
public class AvatarList {
    @SerializedName("avatars")
    public String[] avatars;
}
