/*
 * Receipt check tied to a role and not to an order: the server and role ids and names go along
 * with the receipt.
 */
package com.dalrevex.sdk.http.request;

/**
 * Verifies a store receipt for a role, without an SDK order.
 */
public class VerifyReceiptData extends UnionReqBody {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The signature and receiptData pass through unchanged as strings; nothing here checks or
     * decodes them.
     */
    private String signature;
    private String receiptData;

    public VerifyReceiptData(String serverId, String serverName, String roleId, String roleName, String signature, String receiptData) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.signature = signature;
        this.receiptData = receiptData;
    }
}
