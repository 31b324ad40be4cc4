/*
 * Body carrying both the current and the new password, set together by one constructor.
 */
package com.dalrevex.sdk.http.request;

/**
 * Changes the current account's password.
 */
public class ChangePassword extends UnionReqBody {
    private String password;
    private String newPassword;

    public ChangePassword(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }
}
