/*
 * Query naming the server and the role whose pending pre-report tasks are fetched from the event
 * host.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for the pending pre-report tasks of a role.
 */
public class PreReportRequest extends UnionReqBody {
    private String serverId;
    private String roleId;

    public PreReportRequest(String serverId, String roleId) {
        this.serverId = serverId;
        this.roleId = roleId;
    }
}
