/*
 * Body holding username, password and the mailed captcha; it posts to the same path as
 * OnlyBindThird, and only the fields tell the two apart.
 */
package com.dalrevex.sdk.http.request;

/**
 * Binds an e-mail account, proven by the e-mail code, to the current user.
 */
public class BindWithAccount extends UnionReqBody {
    private String username;
    private String password;
    private String captcha;

    public BindWithAccount(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
