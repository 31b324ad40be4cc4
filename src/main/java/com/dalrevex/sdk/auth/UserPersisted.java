/*
 * Caches the signed-in UnionUser in a static field backed by JSON strings in Cache's file cache.
 * getAuthUser reloads from the cache only while the in-memory user has no token. If the stored
 * JSON has no token, it takes one from the token keys. setAuthUser replaces the user and
 * updateAuthUser merges into it field by field; both then write the result back.
 */
package com.dalrevex.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;

import java.util.Map;

/**
 * Keeps an in-memory user in front of the file cache. Reads try the union_ key first, then the
 * goat_ key. Saves only ever go to UNION_AUTH_USER; clear empties all four keys.
 */
public class UserPersisted {

    /**
     * Stripped from a token read from the token keys; for example "gt abc" is stored as "abc".
     */
    private final static String TOKEN_PREFIX = "gt ";
    private static final String GOAT_AUTH_USER = "goat_auth_user";
    private static final String UNION_AUTH_USER = "union_auth_user";
    private final static String GOAT_USER_TOKEN = "goat_user_token";
    private final static String UNION_USER_TOKEN = "union_user_token";
    private static final Gson gson = new Gson();
    /**
     * Starts as an empty user; a non-empty token is what marks it as loaded.
     */
    private static UnionUser authUser = new UnionUser();

    public static UnionUser getAuthUser(Context context) {
        // Fast path: once a token is set, the file cache is not read again until setAuthUser,
        // updateAuthUser or clear replaces the user.
        if (!TextUtils.isEmpty(authUser.getToken())) return authUser;
        String authUserJson = Cache.getInstance().getFileCache(context).readString(UNION_AUTH_USER, "");
        if (TextUtils.isEmpty(authUserJson))
            authUserJson = Cache.getInstance().getFileCache(context).readString(GOAT_AUTH_USER, "");
        if (!TextUtils.isEmpty(authUserJson)) {
            try {
                authUser = gson.fromJson(authUserJson, UnionUser.class);
            } catch (Exception ignore) {
                // On malformed JSON the previous in-memory user is returned and the token-key
                // fallback is skipped.
                return authUser;
            }
        }
        // A stored user without a token falls through to the token keys, and the token found there
        // is set on that parsed user.
        if (!TextUtils.isEmpty(authUser.getToken())) return authUser;
        String token = Cache.getInstance().getFileCache(context).readString(UNION_USER_TOKEN, "");
        if (TextUtils.isEmpty(token))
            token = Cache.getInstance().getFileCache(context).readString(GOAT_USER_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            if (token.startsWith(TOKEN_PREFIX)) token = token.replace(TOKEN_PREFIX, "");
            authUser.setToken(token);
        }
        return authUser;
    }

    public static void setAuthUser(Context context, UnionUser user) {
        authUser = user;
        saveToCache(context);
    }

    /**
     * Keys in the update's map overwrite those in the current user's map, and keys absent from it
     * keep their values; for example {userId:"7", token:"a"} merged with {token:"b"} gives
     * {userId:"7", token:"b"}.
     */
    public static void updateAuthUser(Context context, UnionUser user) {
        if (authUser == null) authUser = user;
        try {
            Map<String, Object> merged = GsonUtils.object2Map(authUser);
            Map<String, Object> update = GsonUtils.object2Map(user);
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
            authUser = gson.fromJson(gson.toJson(merged), UnionUser.class);
        } catch (Exception e) {
            // If the merge throws, the update replaces the whole user; the finally block still
            // saves whichever user results.
            authUser = user;
        } finally {
            saveToCache(context);
        }
    }

    /**
     * Writes only the union_ key, so the goat_ keys are read by getAuthUser but never written
     * here.
     */
    private static void saveToCache(Context context) {
        String authUserJson = gson.toJson(authUser);
        Logger.print("UserPersisted - saveToCache");
        Cache.getInstance().getFileCache(context).writeString(UNION_AUTH_USER, authUserJson);
    }

    /**
     * getAuthUser treats the empty string as no saved user. The legacy and token-only keys are
     * emptied too, or getAuthUser would fall back to them.
     */
    public static void clear(Context context) {
        authUser = new UnionUser();
        Logger.print("UserPersisted - clear");
        Cache.getInstance().getFileCache(context).writeString(UNION_AUTH_USER, "");
        Cache.getInstance().getFileCache(context).writeString(GOAT_AUTH_USER, "");
        Cache.getInstance().getFileCache(context).writeString(UNION_USER_TOKEN, "");
        Cache.getInstance().getFileCache(context).writeString(GOAT_USER_TOKEN, "");
    }
}
