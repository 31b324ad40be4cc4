/*
 * Gson wrapper of the items array; null when the key is missing.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of messages.
 */
public class MessageList {
    @SerializedName("items")
    public List<Message> items;
}
