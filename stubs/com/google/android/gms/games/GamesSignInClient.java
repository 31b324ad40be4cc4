/*
 * Stand-in for the Play Games v2 SDK's sign-in client (play-services-games-v2, not served by any
 * registry here). Answers are completed Tasks (the real play-services-tasks library); a call before
 * PlayGamesSdk.initialize fails with DEVELOPER_ERROR.
 */
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * This is a class here, while in the Play Games v2 SDK GamesSignInClient is an interface.
 */
public class GamesSignInClient {

    GamesSignInClient() {
    }

    private static <T> Task<T> fail(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    /**
     * Whether a player is already signed in on this device.
     */
    public Task<AuthenticationResult> isAuthenticated() {
        if (!PlayGamesSdk.isInitialized()) {
            return fail(CommonStatusCodes.DEVELOPER_ERROR);
        }
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer() != null));
    }

    /**
     * Shows the sign-in page; the result says whether a player signed in.
     */
    public Task<AuthenticationResult> signIn() {
        if (!PlayGamesSdk.isInitialized()) {
            return fail(CommonStatusCodes.DEVELOPER_ERROR);
        }
        return Tasks.forResult(new AuthenticationResult(PlayGames.completeSignIn() != null));
    }

    /**
     * A one-time server auth code for the game's backend (web client id); needs a signed-in player.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!PlayGamesSdk.isInitialized() || TextUtils.isEmpty(serverClientId)) {
            return fail(CommonStatusCodes.DEVELOPER_ERROR);
        }
        if (PlayGames.signedInPlayer() == null) {
            return fail(CommonStatusCodes.SIGN_IN_REQUIRED);
        }
        // Gives a random UUID, not a server auth code that a backend could exchange.
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
