/*
 * Describes a role as plain fields: server and role identifiers, level, several String values,
 * party data and flags. It implements Serializable with only primitives and Strings, so Java
 * object serialization can carry it. There are no Gson annotations, so any JSON mapping would use
 * the field names. The four TYPE_ constants sit alongside the fields, and no method here refers to
 * them.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

public class UnionRole implements Serializable {
    /**
     * The values 10001 to 10004 are consecutive; nothing in this class ties them to enterType, and
     * setEnterType accepts any int.
     */
    public static final int TYPE_SELECT_SERVER = 10001;
    public static final int TYPE_CREATE_ROLE = 10002;
    public static final int TYPE_ENTER_GAME = 10003;
    public static final int TYPE_LEVEL_UP = 10004;
    protected String serverId;
    protected String serverName;
    protected String roleId;
    protected String roleName;
    protected String balance;
    /**
     * An int here, while UnionPay keeps roleLevel as a String, so copying between the two needs a
     * conversion such as String.valueOf.
     */
    protected int roleLevel;
    protected String roleGold;
    protected String rolePower;
    protected int vipLevel;
    protected double roleCharge;
    protected String ext;
    protected int gender;
    /**
     * Defaults to 0 when never set, which matches none of the TYPE_ constants.
     */
    protected int enterType;
    protected String partyId;
    protected String partyName;
    /**
     * Defaults to false; it is independent of createTime, and neither setter changes the other.
     */
    protected boolean create;
    /**
     * A long defaulting to 0, unlike UnionPay.createTime, which is a String; this class fixes no
     * unit for it.
     */
    protected long createTime;

    /**
     * Leaves ints at 0, roleCharge at 0.0, create false and all Strings null until setters run.
     */
    public UnionRole() {
    }

    public String getBalance() {
        return balance;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getEnterType() {
        return enterType;
    }

    public String getExt() {
        return ext;
    }

    public int getGender() {
        return gender;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public double getRoleCharge() {
        return roleCharge;
    }

    public String getRoleGold() {
        return roleGold;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isCreate() {
        return create;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCharge(double roleCharge) {
        this.roleCharge = roleCharge;
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
