/*
 * Body with one info string, which holds the game's custom data in whatever form the game chose.
 */
package com.dalrevex.sdk.http.request;

/**
 * Stores the game's custom data for the user.
 */
public class SetCloudCustomData extends UnionReqBody {
    private String info;

    public SetCloudCustomData(String info) {
        this.info = info;
    }
}
