/*
 * Body naming the mailbox and the action string; the action must be one of the values the class
 * comment lists.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks the backend to mail a code; action is goat_register, goat_login or bind_email.
 */
public class SendGuardCode extends UnionReqBody {
    private String email;
    private String action;

    public SendGuardCode(String email, String action) {
        this.email = email;
        this.action = action;
    }
}
