/*
 * Plain data holder with public fields and no behaviour of its own.
 */
package com.dalrevex.sdk.event;

/**
 * A special revenue event from union_special_events.json: the name it is reported under, the
 * trackers' event value, and how many times it is sent.
 */
public class SDKSpecialEvent {
    public String eventName;
    public String eventValue;
    public int executeTimes;
}
