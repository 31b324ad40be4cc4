/*
 * Plain data holder with public fields; interval is a double, so it may hold fractional seconds.
 */
package com.dalrevex.sdk.event.bean;

/**
 * Event settings from the server: seconds between two third-party reports (interval), and the
 * delays in ms of the first and of later pre-report polls.
 */
public class EventConfig {
    public double interval;
    public long initPolling;
    public long polling;
}
