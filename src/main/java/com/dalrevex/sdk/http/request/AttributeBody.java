/*
 * Request body built through setters instead of a constructor, so any field the caller never sets
 * stays null when the body is serialized.
 */
package com.dalrevex.sdk.http.request;

/**
 * Attribution (KOL) data of a role; kols is a JSON array carried as a string.
 */
public class AttributeBody extends UnionReqBody {
    /**
     * Must already be a serialized JSON array, because bodies are sent flat and this field is a
     * plain String.
     */
    private String kols;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public void setKols(String kols) {
        this.kols = kols;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
