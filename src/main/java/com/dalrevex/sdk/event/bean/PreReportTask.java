/*
 * Transport form of a task; PreReportTaskRepository converts it to and from PreReportTaskEntity,
 * which adds the reportState flag.
 */
package com.dalrevex.sdk.event.bean;

import com.google.gson.JsonObject;

/**
 * A server-prepared event to report to the third parties, each with its own parameters.
 */
public class PreReportTask {
    public String taskId;
    public int eventType;
    public String eventName;
    public JsonObject appsflyer;
    public JsonObject facebook;
    public JsonObject firebase;
}
