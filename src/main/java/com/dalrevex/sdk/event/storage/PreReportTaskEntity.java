/*
 * One stored pre-report task as Room maps it to the pre_report_task table, with the third-party
 * parameter objects kept as JSON text.
 */
package com.dalrevex.sdk.event.storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.JsonObject;

/**
 * Row of pre_report_task: a pre-report task and whether it was sent to the third parties
 * (reportState 0 pending, 1 sent).
 */
@Entity(tableName = "pre_report_task")
@TypeConverters(JsonObjectConverter.class)
public class PreReportTaskEntity {
    /**
     * Same taskId means same row, so a task cannot be stored twice.
     */
    @PrimaryKey
    @NonNull
    public String taskId;
    public int eventType;
    public String eventName;
    /**
     * The repository stores new tasks with 0; reads by state filter on this value.
     */
    public int reportState;
    /**
     * Converted to and from JSON text by JsonObjectConverter; null is stored as SQL NULL.
     */
    public JsonObject appsflyer;
    public JsonObject facebook;
    public JsonObject firebase;

    /**
     * Parameter names match the fields, which is how Room fills entities read from the table
     * through this constructor.
     */
    public PreReportTaskEntity(@NonNull String taskId, int eventType, String eventName, int reportState,
                               JsonObject appsflyer, JsonObject facebook, JsonObject firebase) {
        this.taskId = taskId;
        this.eventType = eventType;
        this.eventName = eventName;
        this.reportState = reportState;
        this.appsflyer = appsflyer;
        this.facebook = facebook;
        this.firebase = firebase;
    }
}
