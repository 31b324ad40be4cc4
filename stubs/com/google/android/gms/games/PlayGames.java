/*
 * Stand-in for the Google Play Games Services v2 SDK's entry point (play-services-games-v2, not
 * served by any registry here). The Play Games sign-in page is not shown: a test or example says
 * which player signs in next (answerNextSignIn); without one the player closes the page. A signed-in
 * player stays signed in on this device.
 */
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    private static String signedInPlayer;
    private static String nextSignInPlayer;

    /**
     * The activity is ignored and each call gives a new client, while the Play Games SDK uses the
     * activity for its sign-in UI.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    /**
     * The player id that completes the next sign-in page.
     */
    public static synchronized void answerNextSignIn(String playerId) {
        nextSignInPlayer = playerId;
    }

    static synchronized String signedInPlayer() {
        return signedInPlayer;
    }

    /**
     * Completes a sign-in page: the answered player is signed in, or null when the page is closed.
     */
    static synchronized String completeSignIn() {
        if (nextSignInPlayer != null) {
            signedInPlayer = nextSignInPlayer;
            nextSignInPlayer = null;
            return signedInPlayer;
        }
        return null;
    }
}
