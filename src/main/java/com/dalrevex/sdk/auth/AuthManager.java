/*
 * Holds the signed-in session in static fields and routes user data into UserPersisted. A response
 * from a request whose URL contains one of the fragments set by setNeedPersistedUrls is converted
 * through Gson into a UnionUser. A user with a user id replaces the saved user and triggers the
 * login-success dispatcher; one without an id is merged into it. Profile info and roles live only
 * in memory here. logout clears the persisted user, stops the LogManager heartbeat and resets the
 * role and profile fields to fresh objects.
 */
package com.dalrevex.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.event.LogManager;

import java.util.ArrayList;
import java.util.Collections;

public class AuthManager {

    /**
     * Fragments matched by substring in persistedUnionUser; it starts empty, so no response is
     * persisted until setNeedPersistedUrls runs.
     */
    private final static ArrayList<String> persistedUrls = new ArrayList<>();
    private static AuthDispatcherSuccess<UnionUser> loginSuccessDispatcher;
    private static UnionRole userCenterRole = new UnionRole();
    private static UnionRole currentRole = new UnionRole();
    private static UnionUserInfo authUserInfo = new UnionUserInfo();

    /**
     * Replaces the whole list rather than appending to it; urls must be non-null because
     * Collections.addAll iterates over it.
     */
    public static void setNeedPersistedUrls(String[] urls) {
        persistedUrls.clear();
        Collections.addAll(persistedUrls, urls);
    }

    /**
     * True only when the user from UserPersisted.getAuthUser has a non-empty token, which may come
     * from the cached user JSON or from the separate token keys.
     */
    public static boolean accessTokenIsExist(Context context) {
        return !TextUtils.isEmpty(currentLoginUser(context).getToken());
    }


    public static UnionUser currentLoginUser(Context context) {
        return UserPersisted.getAuthUser(context);
    }

    public static void setLoginSuccessDispatcher(AuthDispatcherSuccess<UnionUser> authDispatcherSuccess) {
        loginSuccessDispatcher = authDispatcherSuccess;
    }


    /**
     * Null until setLoginSuccessDispatcher is called.
     */
    public static DispatcherSuccess<UnionUser> getLoginSuccessDispatcher() {
        return loginSuccessDispatcher;
    }

    public static UnionUserInfo currentLoginUserInfo() {
        return authUserInfo;
    }

    public static UnionRole currentLoginRole() {
        return currentRole;
    }

    public static void setUserCenterRole(UnionRole role) {
        userCenterRole = role;
    }

    public static UnionRole getUserCenterRole() {
        return userCenterRole;
    }

    /**
     * data is serialised to JSON and parsed back, so any object whose JSON fields line up with
     * UnionUser works, such as a response bean or a map.
     */
    public static <T> void persistedUnionUser(Context context, String url, T data) {
        if (data == null) return;
        for (String fragment : persistedUrls) {
            // url must be non-null whenever persistedUrls is non-empty.
            if (url.contains(fragment)) {
                // The in-memory profile info is reset as soon as a URL matches, before parsing, so
                // it is cleared even if parsing then fails.
                resetLoginUserInfo();
                try {
                    Gson gson = new Gson();
                    UnionUser user = gson.fromJson(gson.toJson(data), UnionUser.class);
                    // For example, a login response carrying a userId replaces the stored user,
                    // while a token refresh without a userId is merged and keeps the old userId.
                    if (!TextUtils.isEmpty(user.getUserId())) {
                        UserPersisted.setAuthUser(context, user);
                        if (loginSuccessDispatcher != null)
                            loginSuccessDispatcher.onSuccess("success", url, user);
                    } else {
                        UserPersisted.updateAuthUser(context, user);
                    }
                } catch (Exception e) {
                    // Parse and storage errors are printed and swallowed; the caller gets no
                    // signal.
                    e.printStackTrace();
                }
                // Only the first matching fragment is handled, so overlapping fragments never
                // persist the same response twice.
                break;
            }
        }
    }

    /**
     * Same branching as the URL overload but for an already typed user, which must be non-null;
     * the dispatcher receives an empty URL.
     */
    public static void persistedUnionUser(Context context, UnionUser user) {
        if (!TextUtils.isEmpty(user.getUserId())) {
            UserPersisted.setAuthUser(context, user);
            if (loginSuccessDispatcher != null)
                loginSuccessDispatcher.onSuccess("success", "", user);
        } else {
            UserPersisted.updateAuthUser(context, user);
        }
    }

    /**
     * Parses data into the in-memory profile info, then copies its fields into the info embedded
     * in the persisted user; that user object is changed in memory but not written to the file
     * cache here.
     */
    public static <T> void persistedUnionUserInfo(Context context, String url, T data) {
        if (data == null) return;
        try {
            Gson gson = new Gson();
            authUserInfo = gson.fromJson(gson.toJson(data), UnionUserInfo.class);
            if (authUserInfo != null) {
                // account always mirrors email, both here and on the persisted user.
                authUserInfo.account = authUserInfo.email;
                if (currentLoginUser(context) != null && currentLoginUser(context).getUnionUserInfo() != null) {
                    currentLoginUser(context).getUnionUserInfo().email = authUserInfo.email;
                    currentLoginUser(context).getUnionUserInfo().avatar = authUserInfo.avatar;
                    currentLoginUser(context).getUnionUserInfo().nickname = authUserInfo.nickname;
                    // level is only overwritten when non-empty, so a response without it keeps the
                    // earlier level; email, avatar and nickname are copied even when null.
                    if (!TextUtils.isEmpty(authUserInfo.level))
                        currentLoginUser(context).getUnionUserInfo().level = authUserInfo.level;
                    currentLoginUser(context).getUnionUserInfo().account = authUserInfo.email;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLoginUserInfo() {
        authUserInfo = new UnionUserInfo();
    }

    /**
     * Kept only in a static field, so the role is lost when the process ends.
     */
    public static void persistedUnionRole(Context context, UnionRole role) {
        currentRole = role;
    }

    /**
     * The persisted user is cleared first, then the heartbeat stops, then both roles and the
     * profile info become fresh empty objects.
     */
    public static void logout(Context context) {
        UserPersisted.clear(context);
        LogManager.getInstance().stopHeartbeat();
        currentRole = new UnionRole();
        userCenterRole = new UnionRole();
        authUserInfo = new UnionUserInfo();
    }
}
