/*
 * Gson model holding six image strings, one for each combination of side (left or right) and claim
 * state (can, has or no). Each string is filled from the JSON key in its SerializedName and kept
 * exactly as received.
 */
package com.dalrevex.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class WelfareIcon {
    //左可领取
    @SerializedName("left_can")
    private String leftCan;
    //左已领取
    @SerializedName("left_has")
    private String leftHas;
    //左不可领取
    @SerializedName("left_no")
    private String leftNo;
    //右可领取
    @SerializedName("right_can")
    private String rightCan;
    //右已领取
    @SerializedName("right_has")
    private String rightHas;
    //右不可领取
    @SerializedName("right_no")
    private String rightNo;

    /**
     * Each getter returns the parsed string, or null if that key was missing from the JSON.
     */
    public String getLeftCan() {
        return leftCan;
    }

    public String getLeftHas() {
        return leftHas;
    }

    public String getLeftNo() {
        return leftNo;
    }

    /**
     * The right-side getters mirror the left ones, reading the three "right_" keys.
     */
    public String getRightCan() {
        return rightCan;
    }

    public String getRightHas() {
        return rightHas;
    }

    public String getRightNo() {
        return rightNo;
    }

    /**
     * Setters only replace the stored string, and none of them checks the value.
     */
    public void setLeftCan(String leftCan) {
        this.leftCan = leftCan;
    }

    public void setLeftHas(String leftHas) {
        this.leftHas = leftHas;
    }

    public void setLeftNo(String leftNo) {
        this.leftNo = leftNo;
    }

    public void setRightCan(String rightCan) {
        this.rightCan = rightCan;
    }

    public void setRightHas(String rightHas) {
        this.rightHas = rightHas;
    }

    public void setRightNo(String rightNo) {
        this.rightNo = rightNo;
    }

    /**
     * All six strings are printed in declaration order, with null shown as the text null.
     */
    @Override
    public String toString() {
        return "WelfareIcon{" +
                "leftCan='" + leftCan + '\'' +
                ", leftHas='" + leftHas + '\'' +
                ", leftNo='" + leftNo + '\'' +
                ", rightCan='" + rightCan + '\'' +
                ", rightHas='" + rightHas + '\'' +
                ", rightNo='" + rightNo + '\'' +
                '}';
    }
}
