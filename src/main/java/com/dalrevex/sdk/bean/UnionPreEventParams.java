/*
 * A holder for a server-prepared event. SDKTrackManager.trackThirdParamOnlyLog sends eventName to
 * AppsFlyer, Facebook and Firebase, each with the matching JsonObject, and a null object there
 * becomes an empty map.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.JsonObject;

/**
 * A server-prepared event with the parameters each third-party tracker reports.
 */
public class UnionPreEventParams {
    public String taskId;
    public int eventType;
    public String eventName;
    public JsonObject appsflyer;
    public JsonObject facebook;
    public JsonObject firebase;

    public UnionPreEventParams(String taskId, int eventType, String eventName, JsonObject appsflyer, JsonObject facebook, JsonObject firebase) {
        this.taskId = taskId;
        this.eventType = eventType;
        this.eventName = eventName;
        this.appsflyer = appsflyer;
        this.facebook = facebook;
        this.firebase = firebase;
    }
}
