/*
 * Body for a password reset: the account name, the new password and the captcha mailed to that
 * account, all set by one constructor.
 */
package com.dalrevex.sdk.http.request;

/**
 * Resets an account's password with an e-mail code.
 */
public class ForgotPassword extends UnionReqBody {
    private String username;
    private String password;
    private String captcha;

    public ForgotPassword(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
