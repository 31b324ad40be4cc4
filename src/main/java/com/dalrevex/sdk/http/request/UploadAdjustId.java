/*
 * Body linking the SDK user id to an Adjust id.
 */
package com.dalrevex.sdk.http.request;

/**
 * Reports the user's Adjust id.
 */
public class UploadAdjustId extends UnionReqBody {
    private String userId;
    private String adjustId;

    public UploadAdjustId(String userId, String adjustId) {
        this.userId = userId;
        this.adjustId = adjustId;
    }
}
