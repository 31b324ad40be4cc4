/*
 * Mutable holder for one HTTP diagnosis of a destination: the response code plus timings for the
 * DNS, connect, TLS, first-byte, all-byte and whole-request stages. Setters fill it one field at a
 * time, with no checks, and toString lists every field in declaration order.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

/**
 * http诊断结果
 */
public class HttpDiagResult {
    private String dest;

    /**
     * Stays 0 when no response code is recorded.
     */
    private int httpCode;

    /**
     * Every timing starts at -1, so a stage that is never set reads -1 rather than 0. This lets
     * readers tell "not measured" apart from a zero duration.
     */
    private long dnsTime = -1;

    private long connectTime = -1;

    private long tlsTime = -1;

    private long firstByteTime = -1;

    private long allByteTime = -1;

    private long requestTime = -1;

    /**
     * Getters return the stored values unchanged; no timing is derived from another, so
     * requestTime is not a sum of the stages.
     */
    public long getAllByteTime() {
        return allByteTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public String getDest() {
        return dest;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public long getFirstByteTime() {
        return firstByteTime;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getTlsTime() {
        return tlsTime;
    }

    public void setAllByteTime(long allByteTime) {
        this.allByteTime = allByteTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setFirstByteTime(long firstByteTime) {
        this.firstByteTime = firstByteTime;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setTlsTime(long tlsTime) {
        this.tlsTime = tlsTime;
    }

    /**
     * A null dest prints as dest='null'.
     */
    @Override
    public String toString() {
        return "HttpDiagResult{" +
                "dest='" + dest + '\'' +
                ", httpCode=" + httpCode +
                ", dnsTime=" + dnsTime +
                ", connectTime=" + connectTime +
                ", tlsTime=" + tlsTime +
                ", firstByteTime=" + firstByteTime +
                ", allByteTime=" + allByteTime +
                ", requestTime=" + requestTime +
                '}';
    }
}
