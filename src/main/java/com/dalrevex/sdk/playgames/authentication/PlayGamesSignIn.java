/*
 * Turns a Play Games sign-in state into a server auth code for the backend. Each entry point
 * starts an authentication Task, and authenticate decides between failing and going on.
 * requestServerAuthCode then fetches the code. Sign-in clients are cached per activity in one map
 * that all calls share, guarded by the instance lock. Each callback fires once, from a Task
 * completion listener.
 */
package com.dalrevex.sdk.playgames.authentication;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalrevex.sdk.Logger;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Play Games sign-in: checks or starts the player's sign-in, then asks for the server auth code the
 * backend exchanges. Failure codes are the Play services status codes (CommonStatusCodes), or -1
 * for any other error.
 */
public class PlayGamesSignIn {

    public interface SignInCallback {
        void onFailure(int errorCode);

        void onSuccess(String serverAuthToken);
    }

    private static final String TAG = "plugin-playgames";
    /**
     * volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile PlayGamesSignIn instance;
    /**
     * Weak keys let an activity that is never released still be collected; release removes its
     * entry explicitly.
     */
    private final Map<Activity, GamesSignInClient> clients = new WeakHashMap<>();

    private PlayGamesSignIn() {
    }

    public static PlayGamesSignIn getInstance() {
        if (instance == null) {
            synchronized (PlayGamesSignIn.class) {
                if (instance == null) {
                    instance = new PlayGamesSignIn();
                }
            }
        }
        return instance;
    }

    /**
     * The sign-in client of this activity, made on first use.
     */
    public synchronized GamesSignInClient client(Activity activity) {
        // Synchronized with release, so a concurrent release cannot come between the lookup and
        // the put.
        GamesSignInClient client = clients.get(activity);
        if (client == null) {
            client = PlayGames.getGamesSignInClient(activity);
            clients.put(activity, client);
        }
        return client;
    }

    public synchronized void release(Activity activity) {
        clients.remove(activity);
    }

    private static int errorCode(Exception e) {
        // A null exception also maps to -1, since instanceof is false for null.
        return e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
    }

    /**
     * Succeeds with a server auth code when a player is already signed in; otherwise fails with
     * SIGN_IN_REQUIRED.
     */
    public void checkLoginStatus(Activity activity, String clientId, SignInCallback callback) {
        // isAuthenticated shows no UI; an unauthenticated result becomes SIGN_IN_REQUIRED in
        // authenticate.
        authenticate(activity, client(activity).isAuthenticated(), clientId, CommonStatusCodes.SIGN_IN_REQUIRED, callback);
    }

    /**
     * Shows the sign-in page; a closed page fails with CANCELED.
     */
    public void signIn(Activity activity, String clientId, SignInCallback callback) {
        authenticate(activity, client(activity).signIn(), clientId, CommonStatusCodes.CANCELED, callback);
    }

    private void authenticate(final Activity activity, Task<AuthenticationResult> authTask, final String clientId,
                              final int notSignedInCode, final SignInCallback callback) {
        authTask.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // There are three outcomes. A task error gives its status code, and a finished but
                // unauthenticated result gives notSignedInCode. Only an authenticated player goes
                // on to request the code.
                if (!task.isSuccessful()) {
                    Logger.print(TAG, "authenticate failed", task.getException());
                    callback.onFailure(errorCode(task.getException()));
                } else if (!task.getResult().isAuthenticated()) {
                    callback.onFailure(notSignedInCode);
                } else {
                    requestServerAuthCode(activity, clientId, callback);
                }
            }
        });
    }

    private void requestServerAuthCode(Activity activity, String clientId, final SignInCallback callback) {
        // client(activity) is looked up again, so if the activity was released meanwhile a new
        // client is made and cached. false asks for no forced refresh token.
        client(activity).requestServerSideAccess(clientId, false).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(task.getResult());
                } else {
                    Logger.print(TAG, "requestServerSideAccess failed", task.getException());
                    callback.onFailure(errorCode(task.getException()));
                }
            }
        });
    }
}
