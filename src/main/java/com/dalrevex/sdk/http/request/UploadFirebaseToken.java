/*
 * Body tying a push token to a user and, through serverId and roleId, to one role on one server.
 */
package com.dalrevex.sdk.http.request;

/**
 * Reports the user's push token.
 */
public class UploadFirebaseToken extends UnionReqBody {
    private String userId;
    private String serverId;
    private String roleId;
    private String token;

    public UploadFirebaseToken(String userId, String serverId, String roleId, String token) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.token = token;
    }
}
