/*
 * Body describing a planned purchase: the item, its price and currency, and the server and role
 * buying it.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks which payment channels apply to a purchase.
 */
public class CheckPstRequest extends UnionReqBody {
    private String skuId;
    /**
     * Kept as a double, so it is written as a JSON number such as 4.99 and not as a string.
     */
    private double amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public CheckPstRequest(String skuId, double amount, String currency, String serverId, String serverName, String roleId, String roleName) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
