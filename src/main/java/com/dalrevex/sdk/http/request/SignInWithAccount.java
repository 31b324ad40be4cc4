/*
 * Body that sends the account name and the password as two plain string fields of one JSON object.
 */
package com.dalrevex.sdk.http.request;

/**
 * Signs in with account name and password.
 */
public class SignInWithAccount extends UnionReqBody {
    private String username;
    private String password;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
