/*
 * Holds one decoded backend reply; Gson fills the fields by the names in @SerializedName, and
 * getErrCode returns the raw code while isSuccess reduces it to a yes or no.
 */
package com.dalrevex.sdk.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of the SDK's backend: {"code": int, "message": String, "data": T}. Code 0 means
 * success.
 */
public class Resp<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public Resp(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Any nonzero code, negative ones included, counts as failure, and a reply with no code field
     * leaves the int at 0 and so reads as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getErrCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
