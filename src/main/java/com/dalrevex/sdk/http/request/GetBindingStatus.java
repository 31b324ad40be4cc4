/*
 * Body naming a binding type plus a data string that the caller must already have serialized to
 * JSON, since bodies stay flat.
 */
package com.dalrevex.sdk.http.request;

/**
 * Checks that a binding of the given type belongs to the current user; data is a JSON string.
 */
public class GetBindingStatus extends UnionReqBody {
    private String type;
    private String data;

    public GetBindingStatus(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
