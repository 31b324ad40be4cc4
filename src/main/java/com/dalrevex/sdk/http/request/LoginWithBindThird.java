/*
 * Body pairing a login type with a data string that is already JSON; it has the same two-field
 * shape as GetBindingStatus.
 */
package com.dalrevex.sdk.http.request;

/**
 * Signs in with a bound third-party or e-mail account; data is a JSON string.
 */
public class LoginWithBindThird extends UnionReqBody {
    private String type;
    private String data;

    public LoginWithBindThird(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
