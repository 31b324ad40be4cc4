/*
 * Static entry point that opens the user-center pages and keeps the callbacks those pages later
 * read back through the getters. Each launch method first stores the caller's Dispatcher in a
 * static field and then starts a page, so a later launch overwrites the callback of an earlier
 * one. Before the login, profile and revoke flows, the signed-in user's token is copied into the
 * local account database, but only when the user's bind list contains "goat". Listeners registered
 * under a string key are all called by notifyUserInfoChanged.
 */
package com.dalrevex.sdk.ucenter;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.ucenter.listener.UserInfoChangedListener;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.persistent.Database;
import com.dalrevex.sdk.ucenter.ui.fgts.AccountDeleteCertifiedFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.LoginFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.VisitorFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

import java.util.HashMap;
import java.util.List;

public class UserCenter {

    /**
     * Set by both launchLoginUserCenterUI and launchProfileUserCenterUI, so whichever ran last
     * owns it.
     */
    private static Dispatcher<UnionUser> subscribeSignInEvent;
    /**
     * Only launchProfileUserCenterUI sets this, so it stays null until that method has run.
     */
    private static Dispatcher<UnionUser> subscribeBindGEvent;

    //我的-退出登录
    private static Dispatcher<None> subscribeLogoutEvent;

    //账号注销
    private static Dispatcher<None> subscribeRevokeAccountEvent;

    //修改个人信息
    private static HashMap<String, UserInfoChangedListener> userInfoChangedListeners;

    /**
     * Listeners are keyed by target, so adding a second listener under the same target replaces
     * the first. The map is created on the first add.
     */
    public static void addUserInfoChangedListener(String target, UserInfoChangedListener listener) {
        if (userInfoChangedListeners == null) {
            userInfoChangedListeners = new HashMap<>();
        }
        userInfoChangedListeners.put(target, listener);
    }

    /**
     * One Database instance is shared by every caller once it is built.
     */
    private static Database database;

    /**
     * The context of the first call builds the Database, and later calls return that same instance
     * whatever context they pass.
     */
    public static Database getLocalDatabase(Context context) {
        if (database == null) {
            database = new Database(context);
        }
        return database;
    }

    public static Dispatcher<UnionUser> getSubscribeBindGEvent() {
        return subscribeBindGEvent;
    }


    public static Dispatcher<None> getSubscribeLogoutEvent() {
        return subscribeLogoutEvent;
    }

    public static Dispatcher<None> getSubscribeRevokeAccountEvent() {
        return subscribeRevokeAccountEvent;
    }

    public static Dispatcher<UnionUser> getSubscribeSignInEvent() {
        return subscribeSignInEvent;
    }

    /**
     * Returns true only when the current user's bind list has an entry exactly equal to "goat". A
     * null or empty list gives false, and ["phone","goat"] gives true.
     */
    private static boolean isGType(Activity activity) {
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user.getBindList() == null || user.getBindList().length == 0) {
            return false;
        }
        for (String bindType : user.getBindList()) {
            if ("goat".equals(bindType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the sign-in callback and saves the token, then queries saved accounts through a
     * callback. No saved accounts opens LoginFgt, and one or more opens QuickLoginFgt.
     */
    public static void launchLoginUserCenterUI(Activity activity, Dispatcher<UnionUser> subscribeSignInEvent) {
        UserCenter.subscribeSignInEvent = subscribeSignInEvent;
        saveCurrentUserTokenToDatabase(activity);
        //进入登陆页面，跳转行为
        getLocalDatabase(activity)
                .getList(activity, new DispatcherSuccess<List<AccountEntity>>() {
                    @Override
                    public void onSuccess(String rsp, List<AccountEntity> entities) {
                        // A null list and an empty list are both treated as having no saved
                        // accounts.
                        if (entities == null || entities.size() == 0) {
                            PageUtils.startIntent(activity, LoginFgt.class);
                        } else {
                            PageUtils.startIntent(activity, QuickLoginFgt.class);
                        }
                    }
                });
    }


    /**
     * All three callbacks are stored before the check, so they are in place whichever page opens.
     * Users that fail isGType go to VisitorFgt with no token save or network call.
     */
    public static void launchProfileUserCenterUI(final Activity activity, Dispatcher<UnionUser> subscribeSignInEvent, Dispatcher<UnionUser> subscribeBindGEvent, Dispatcher<None> subscribeLogoutEvent) {
        UserCenter.subscribeSignInEvent = subscribeSignInEvent;
        UserCenter.subscribeLogoutEvent = subscribeLogoutEvent;
        UserCenter.subscribeBindGEvent = subscribeBindGEvent;
        //个人中心业务
        if (!isGType(activity)) {
            PageUtils.startIntent(activity, VisitorFgt.class);
            return;
        }
        saveCurrentUserTokenToDatabase(activity);

        // ProfileFgt opens only from the success callback, and the fetched UnionUserInfo is not
        // used here. The TypeToken keeps the generic Resp<UnionUserInfo> type, which Gson needs
        // because erasure hides it at runtime.
        UnionHttpApi.getUserInfo(
                activity,
                new DispatcherWithLoading<UnionUserInfo>(activity, new DispatcherSuccess<UnionUserInfo>() {
                    @Override
                    public void onSuccess(String rsp, UnionUserInfo result) {
                        PageUtils.startIntent(activity, ProfileFgt.class);
                    }
                }),
                new TypeToken<Resp<UnionUserInfo>>() {
                }
        );

    }

    /**
     * Unlike the other launch methods, this one opens its page with no isGType check or network
     * call.
     */
    public static void launchRevokeAccount(Activity activity, Dispatcher<None> subscribeRevokeAccountEvent) {
        UserCenter.subscribeRevokeAccountEvent = subscribeRevokeAccountEvent;
        saveCurrentUserTokenToDatabase(activity);
        PageUtils.startIntent(activity, AccountDeleteCertifiedFgt.class);
    }

    /**
     * Each registered listener gets the same userInfo object, in HashMap order, which is
     * unspecified. Nothing happens if no listener was ever added.
     */
    public static void notifyUserInfoChanged(UnionUserInfo userInfo) {
        if (userInfoChangedListeners == null) {
            return;
        }
        for (UserInfoChangedListener listener : userInfoChangedListeners.values()) {
            listener.changed(userInfo);
        }
    }

    /**
     * Removing a target that was never added does nothing. The map is created here as well, so it
     * is non-null after this call.
     */
    public static void removeUserInfoChangedListener(String target) {
        if (userInfoChangedListeners == null) {
            userInfoChangedListeners = new HashMap<>();
        }
        userInfoChangedListeners.remove(target);
    }

    //存储Token到Database
    private static void saveCurrentUserTokenToDatabase(final Activity activity) {

        // Users without a "goat" binding leave the database untouched.
        if (!isGType(activity)) {
            return;
        }

        final UnionUser user = AuthManager.currentLoginUser(activity);

        // Looks up the stored account by the user's id, sets its token to the current one and
        // writes it back through insertOrUpdate.
        getLocalDatabase(activity)
                .getOneByUserId(activity, user.getUserId(), new DispatcherSuccess<AccountEntity>() {
                    @Override
                    public void onSuccess(String rsp, AccountEntity result) {
                        result.token = user.getToken();
                        UserCenter.getLocalDatabase(activity)
                                .insertOrUpdate(result);
                    }
                });


    }
}
