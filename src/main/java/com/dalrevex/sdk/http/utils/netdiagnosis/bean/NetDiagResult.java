/*
 * Config that NetDiag gets from the report URL through Gson: the target dest, plus three flags
 * that choose which diagnoses run each cycle.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

import com.google.gson.annotations.SerializedName;

public class NetDiagResult {
    private String dest;
    /**
     * 是否进行 Ping 诊断
     */
    @SerializedName("ping")
    private boolean pingEnable;
    /**
     * 是否进行 tcp ping 诊断
     */
    @SerializedName("tcp")
    private boolean tcpEnable;
    /**
     * 是否进行 http 诊断
     */
    @SerializedName("http")
    private boolean httpEnable;

    public String getDest() {
        return dest;
    }

    /**
     * A flag missing from the JSON stays false, so that diagnosis is skipped.
     */
    public boolean isHttpEnable() {
        return httpEnable;
    }

    public boolean isPingEnable() {
        return pingEnable;
    }

    public boolean isTcpEnable() {
        return tcpEnable;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setHttpEnable(boolean httpEnable) {
        this.httpEnable = httpEnable;
    }

    public void setPingEnable(boolean pingEnable) {
        this.pingEnable = pingEnable;
    }

    public void setTcpEnable(boolean tcpEnable) {
        this.tcpEnable = tcpEnable;
    }
}
