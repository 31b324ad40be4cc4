/*
 * Query that sets one status for many tasks; taskIds must already be a JSON array string.
 */
package com.dalrevex.sdk.http.request;

/**
 * Sets the status of pre-report tasks; taskIds is a JSON array string.
 */
public class TaskStatusRequest extends UnionReqBody {
    public String taskIds;
    public int taskStatus;
}
