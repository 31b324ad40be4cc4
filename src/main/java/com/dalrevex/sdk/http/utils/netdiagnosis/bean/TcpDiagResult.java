/*
 * Mutable holder for one TCP diagnosis of a destination and port: attempt count, loss, and min,
 * max, average and total times. Values are set one at a time and listed by toString in declaration
 * order.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

/**
 * <p>
 * 目标地址的 tcp 诊断结果
 * </p>
 */
public class TcpDiagResult {

    private String dest;

    private int port;

    /**
     * No field is derived here. For example, avg is not computed from total and count, so each
     * value is stored exactly as its setter receives it.
     */
    private int count;

    private int loss;

    /**
     * Numeric fields default to 0, unlike the -1 timing defaults in HttpDiagResult, so an unset
     * value reads as 0.
     */
    private long min;

    private long max;

    private long avg;

    private long total;

    public long getAvg() {
        return avg;
    }

    public int getCount() {
        return count;
    }

    public String getDest() {
        return dest;
    }

    public int getLoss() {
        return loss;
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    public int getPort() {
        return port;
    }

    public long getTotal() {
        return total;
    }

    public void setAvg(long avg) {
        this.avg = avg;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "TcpDiagResult{" +
                "dest='" + dest + '\'' +
                ", port=" + port +
                ", count=" + count +
                ", loss=" + loss +
                ", min=" + min +
                ", max=" + max +
                ", avg=" + avg +
                ", total=" + total +
                '}';
    }
}
