/*
 * Body linking the SDK user id to an AppsFlyer uid, the same shape as UploadAdjustId.
 */
package com.dalrevex.sdk.http.request;

/**
 * Reports the user's AppsFlyer id.
 */
public class UploadAppsFlyerId extends UnionReqBody {
    private String userId;
    private String appsFlyerUid;

    public UploadAppsFlyerId(String userId, String appsFlyerUid) {
        this.userId = userId;
        this.appsFlyerUid = appsFlyerUid;
    }
}
