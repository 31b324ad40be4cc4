/*
 * Query carrying only the game key whose SDK config is wanted.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for the SDK config of a game.
 */
public class GetSdkConfig extends UnionReqBody {
    private String gameKey;

    public GetSdkConfig(String gameKey) {
        this.gameKey = gameKey;
    }
}
