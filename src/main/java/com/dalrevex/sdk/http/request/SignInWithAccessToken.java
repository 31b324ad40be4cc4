/*
 * Body holding the saved token; getToken lets other code read the token back from the body.
 */
package com.dalrevex.sdk.http.request;

/**
 * Signs in again with a saved token ("gt <token>").
 */
public class SignInWithAccessToken extends UnionReqBody {
    private String token;

    public SignInWithAccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
