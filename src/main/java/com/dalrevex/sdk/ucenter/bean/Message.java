/*
 * Gson model of one message; the JSON names id, read and created_at map to differently named
 * fields.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One user-center message; content is HTML and comes with the message details.
 */
public class Message {
    @SerializedName("id")
    public int messageId;
    @SerializedName("read")
    public boolean isRead;
    @SerializedName("title")
    public String title;
    /**
     * Stored as text, unparsed.
     */
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("content")
    public String content;
}
