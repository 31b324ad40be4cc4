/*
 * Plain holder of one ping summary, filled field by field by PingDiagTools.parseResult; every
 * number starts at 0, so a value the output lacked reads as 0.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

/**
 * Ping result for a destination: packets sent and lost, round-trip times in ms.
 */
public class PingDiagResult {
    private String dest;
    private int count;
    /**
     * Loss is a count of packets, sent minus received, and not a percentage: 4 sent and 3 received
     * give 1.
     */
    private int loss;
    /**
     * min, avg and max are round-trip times in milliseconds, kept as doubles to hold decimals such
     * as 12.5.
     */
    private double min;
    private double avg;
    private double max;

    public String getDest() {
        return dest;
    }

    public int getCount() {
        return count;
    }

    public int getLoss() {
        return loss;
    }

    public double getMin() {
        return min;
    }

    public double getAvg() {
        return avg;
    }

    public double getMax() {
        return max;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setAvg(double avg) {
        this.avg = avg;
    }

    public void setMax(double max) {
        this.max = max;
    }

    @Override
    public String toString() {
        // Prints every field for logging; dest shows as null when it was never set.
        return "PingDiagResult{dest='" + dest + "', count=" + count + ", loss=" + loss
                + ", min=" + min + ", avg=" + avg + ", max=" + max + '}';
    }
}
