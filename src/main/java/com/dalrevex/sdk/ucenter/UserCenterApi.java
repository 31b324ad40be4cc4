package com.dalrevex.sdk.ucenter;

import android.app.Activity;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

/**
 * The user-centre screens the SDK opens for the game.
 */
public interface UserCenterApi {

    /** Login screens; the signed-in user comes back to the dispatcher. */
    void signInWithGID(Activity activity, Dispatcher<UnionUser> dispatcher);

    /** Profile screens: account switched, account bound, logged out. */
    void startProfile(Activity activity, UnionRole info,
                      Dispatcher<UnionUser> changeOtherUserCallback,
                      Dispatcher<UnionUser> bindGIdCallback,
                      Dispatcher<None> logoutCallback);

    /** Delete-account screens. */
    void revokeAccount(Activity activity, Dispatcher<None> callback);

    /** Privacy-policy dialog. */
    void startPrivacyPolicy(Activity activity, Dispatcher<String> callback);
}
