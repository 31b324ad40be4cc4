/*
 * Callback that receives an advertising id string from an id client.
 */
package com.dalrevex.sdk.adid;

public interface AdvertingIdCallback {
    void getId(String id);
}
