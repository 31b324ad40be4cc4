/*
 * Stand-in for the VK ID sign-in SDK (com.vk.id, not served by any registry here): only the members
 * the vk module calls. The VK sign-in page is not shown: a test or example says which VK account
 * confirms the next sign-in (answerNextAuthorization); without one the user cancels.
 */
package com.vk.id;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class VKID {
    private static VKID instance;
    private static Long nextUserId;

    private VKID() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new VKID();
        }
    }

    /**
     * Throws IllegalStateException before init.
     */
    public static synchronized VKID getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VKID is not initialized");
        }
        return instance;
    }

    /**
     * The VK user id that confirms the next sign-in page.
     */
    public static synchronized void answerNextAuthorization(long userId) {
        nextUserId = userId;
    }

    /**
     * Signs the user in: an access token for the confirmed account, else a cancel.
     */
    public void authorize(Activity activity, VKIDAuthCallback callback) {
        Long userId;
        synchronized (VKID.class) {
            userId = nextUserId;
            nextUserId = null;
        }
        if (userId == null) {
            callback.onFail(new VKIDAuthFail("User canceled authentication"));
        } else {
            // The token is a random UUID, not one issued by VK, so any server-side check of it
            // would fail.
            callback.onAuth(new AccessToken(UUID.randomUUID().toString(), userId));
        }
    }
}
