/*
 * Reads and writes the game language through the shared file cache, falling back to the device
 * language.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;

/**
 * The game's language (e.g. "en_US"), kept under the key the Efun SDK used; the device locale
 * until one is set.
 */
public class LanguageStorage {
    /**
     * The key WamStorage.getLanguage reads.
     */
    private static final String EFUN_SDK_LANGUAGE = "EFUN_SDK_LANGUAGE";

    public static String getGameLanguage(Context context) {
        // A null context and an empty stored value both end in Device.getLanguage(), so an empty
        // stored value is never returned.
        String language = context == null ? "" : WamStorage.getLanguage(context);
        return TextUtils.isEmpty(language) ? Device.getLanguage() : language;
    }

    public static void setGameLanguage(Context context, String language) {
        Cache.getInstance().getFileCache(context).writeString(EFUN_SDK_LANGUAGE, language);
    }
}
