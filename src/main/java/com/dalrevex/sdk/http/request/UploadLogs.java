/*
 * Body with the log entries already serialized into one JSON string, which getLogs reads back.
 */
package com.dalrevex.sdk.http.request;

/**
 * Carries log entries as one JSON string.
 */
public class UploadLogs extends UnionReqBody {
    private String logs;

    public UploadLogs(String logs) {
        this.logs = logs;
    }

    public String getLogs() {
        return logs;
    }
}
