/*
 * Body reporting the role in use: the server and role ids with their names, plus uiVersion and the
 * SDK user id.
 */
package com.dalrevex.sdk.http.request;

/**
 * Reports the current role of the user.
 */
public class UploadRoleInfo extends UnionReqBody {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String uiVersion;
    private String userId;

    /**
     * Every field comes from this one constructor, so a report always carries all six, even when
     * some are null.
     */
    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName, String uiVersion, String userId) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.uiVersion = uiVersion;
        this.userId = userId;
    }
}
