/*
 * Returns a random UUID string that stays the same across launches, creating and saving it the
 * first time a key is asked for.
 */
package com.dalrevex.sdk.common.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences.
 */
public class UnionUUID {
    /**
     * One private preferences file holds every key, so each id returned here is read from it.
     */
    private static final String PREFS = "union.uuid.xml";

    public static String getUuid(Context context) {
        return getUuid(context, "union_uuid");
    }

    /**
     * Synchronized so two threads asking for a new key at once cannot create and return different
     * ids.
     */
    static synchronized String getUuid(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(key, null);
        // A stored empty string is treated as missing and replaced.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences hold the new
            // value at once, so the next call reads it back.
            prefs.edit().putString(key, uuid).apply();
        }
        return uuid;
    }
}
