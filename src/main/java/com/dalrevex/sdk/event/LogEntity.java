/*
 * Wraps one log record as a key, a creation time and a value of any type, which Gson serializes
 * under the names key, create_time and value.
 */
package com.dalrevex.sdk.event;

import com.google.gson.annotations.SerializedName;

/**
 * 上传到服务器的日志包装
 */

public class LogEntity<T> {
    @SerializedName("key")
    private String key;
    /**
     * Held as an int, so any time passed in must fit in 32 bits.
     */
    @SerializedName("create_time")
    private int createTime;
    @SerializedName("value")
    private T value;

    public LogEntity(String key, int createTime, T value) {
        this.key = key;
        this.createTime = createTime;
        this.value = value;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
