/*
 * A plain holder with one public map per tracker. SDKTrackManager.trackers reads each field, and a
 * null map leaves event names unchanged.
 */
package com.dalrevex.sdk.base.event;

import java.util.Map;

/**
 * union_events.json: for each tracker, the SDK's event names mapped to that tracker's names.
 */
public class SDKEventBody {
    public Map<String, String> adjust;
    public Map<String, String> facebook;
    public Map<String, String> firebase;
    public Map<String, String> appsflyer;
}
