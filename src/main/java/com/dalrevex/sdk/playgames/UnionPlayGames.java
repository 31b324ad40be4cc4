/*
 * Static facade that starts the Play Games SDK and forwards sign-in calls to the PlayGamesSignIn
 * singleton. init must run before the sign-in calls. onCreate and onDestroy make and drop the
 * per-activity sign-in client. The two sign-in methods answer through the callback asynchronously.
 */
package com.dalrevex.sdk.playgames;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.PlayGamesSdk;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.playgames.authentication.PlayGamesSignIn;

/**
 * Static entry points to Play Games sign-in.
 */
public class UnionPlayGames {
    public static final String TAG = "plugin-playgames";

    public static void init(Context context) {
        // getApplicationContext lets init be called with any context, including an activity.
        PlayGamesSdk.initialize(context.getApplicationContext());
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.playgames", "3.3.31");
    }

    public static void onCreate(Activity activity) {
        PlayGamesSignIn.getInstance().client(activity);
    }

    public static void onDestroy(Activity activity) {
        PlayGamesSignIn.getInstance().release(activity);
    }

    /**
     * Auto sign-in: the server auth code of a player already signed in.
     */
    public static void checkLoginStatus(Activity activity, String clientId, PlayGamesSignIn.SignInCallback callback) {
        PlayGamesSignIn.getInstance().checkLoginStatus(activity, clientId, callback);
    }

    /**
     * Interactive sign-in, then the server auth code.
     */
    public static void signIn(Activity activity, String clientId, PlayGamesSignIn.SignInCallback callback) {
        PlayGamesSignIn.getInstance().signIn(activity, clientId, callback);
    }
}
