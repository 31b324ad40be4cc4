/*
 * Query sending the app's version code, typed as a string rather than a number.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks whether a newer app version exists.
 */
public class UpdateVersion extends UnionReqBody {
    private String versionCode;

    public UpdateVersion(String versionCode) {
        this.versionCode = versionCode;
    }
}
