/*
 * Singleton that hands out one shared SpOperator file store and one thread-safe in-memory string
 * map. The getFileCache overload without a file name picks the name from MetaData.isWamGb.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    public static final String GOAT_CACHE_FILENAME = "goat_game_pref";

    public static final String EFUN_CACHE_FILENAME = "Efun.db";

    public final static String UNION_CACHE_FILENAME = "union_game_pref";

    private static Cache instance;
    private final SpOperator mFileCache = new SpOperator();
    private final ConcurrentHashMap<String, String> mMemoryCache = new ConcurrentHashMap<>();

    private Cache() {
    }

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    public SpOperator getFileCache(Context context) {
        if (MetaData.getInstance(context).isWamGb()) {
            return getFileCache(context, EFUN_CACHE_FILENAME);
        }
        return getFileCache(context, UNION_CACHE_FILENAME);
    }

    public SpOperator getFileCache(Context context, String fileName) {
        // The operator is initialised only while it reports itself invalid. After that the same
        // instance is returned and fileName is not used, so the first caller's file name decides
        // which file is read.
        if (mFileCache.isInValid()) {
            mFileCache.init(context, fileName);
        }
        return mFileCache;
    }

    public ConcurrentHashMap<String, String> getMemoryCache() {
        return mMemoryCache;
    }
}
