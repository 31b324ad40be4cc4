/*
 * Answers an empty OAID to the callback synchronously, on the caller's thread.
 */
package com.dalrevex.sdk.adid.oaid;

import android.content.Context;

import com.dalrevex.sdk.adid.AdvertingIdCallback;

/**
 * The open anonymous device id of Chinese handsets. No OAID provider is bundled with this build,
 * so the id is answered empty at once.
 */
public class OaIdClient {

    public static void getOaId(Context context, AdvertingIdCallback callback) {
        callback.getId("");
    }
}
