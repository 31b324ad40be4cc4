/*
 * Returns a second persistent random id, stored under its own key in the same preferences file as
 * the union id.
 */
package com.dalrevex.sdk.common.uuid;

import android.content.Context;

/**
 * The device id the older Efun SDK used, kept apart from the union id.
 */
public class EfunUUID {

    public static String getUuid(Context context) {
        return UnionUUID.getUuid(context, "efun_uuid");
    }
}
