/*
 * Gson model for the account-deletion check, holding two timestamps as int fields.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class CanDeleteAccount {
    //删除时间戳
    @SerializedName("delete_time")
    private int deleteTime;
    //申诉时间戳
    @SerializedName("regret_time")
    private int regretTime;

    public int getDeleteTime() {
        return deleteTime;
    }

    public int getRegretTime() {
        return regretTime;
    }

    public void setDeleteTime(int deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setRegretTime(int regretTime) {
        this.regretTime = regretTime;
    }

    @Override
    public String toString() {
        // Only regretTime is printed, and deleteTime does not appear in the output.
        return "CanDeleteAccount{" +
                "regretTime=" + regretTime +
                '}';
    }
}
