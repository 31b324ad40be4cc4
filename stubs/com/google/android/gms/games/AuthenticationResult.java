/*
 * Stand-in for the Play Games v2 SDK's sign-in state (play-services-games-v2, not served by any
 * registry here).
 */
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
