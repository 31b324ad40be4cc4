/*
 * Gson model for one level row, holding a level number and a status for its left and right side.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class WelfareGift {
    //等级 0表示基础礼包
    @SerializedName("level")
    private int level;

    /*0不可领取 ，1可以领取，2已领取*/
    //左侧等级状态
    @SerializedName("left_status")
    private int leftStatus;
    /*0不可领取 ，1可以领取，2已领取*/
    //右侧等级状态
    @SerializedName("right_status")
    private int rightStatus;

    /**
     * Statuses are plain ints with no range check, so any value the server sends is kept
     * unchanged.
     */
    public int getLeftStatus() {
        return leftStatus;
    }

    public int getLevel() {
        return level;
    }

    public int getRightStatus() {
        return rightStatus;
    }

    public void setLeftStatus(int leftStatus) {
        this.leftStatus = leftStatus;
    }

    /**
     * A level of 0 marks the base gift, per the field comment, and nothing here enforces an order
     * across rows.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setRightStatus(int rightStatus) {
        this.rightStatus = rightStatus;
    }

    @Override
    public String toString() {
        // The label for leftStatus is printed as left_status, the JSON key, while the other labels
        // use the Java names.
        return "WelfareGift{" +
                "level=" + level +
                ", left_status=" + leftStatus +
                ", rightStatus=" + rightStatus +
                '}';
    }
}
