/*
 * Gson target of one boolean; a missing key reads as false.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the binding check: whether the verified binding belongs to the current user.
 */
public class BindStatus {
    @SerializedName("isCurrentUser")
    public boolean isCurrentUser;
}
