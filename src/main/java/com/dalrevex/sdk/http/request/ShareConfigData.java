/*
 * Query pairing a share name with the role id it is asked for.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for the share config of a share name.
 */
public class ShareConfigData extends UnionReqBody {
    private String shareName;
    private String roleId;

    public ShareConfigData(String shareName, String roleId) {
        this.shareName = shareName;
        this.roleId = roleId;
    }
}
