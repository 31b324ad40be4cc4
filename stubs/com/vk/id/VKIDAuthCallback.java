/*
 * Stand-in for the VK ID SDK's sign-in callback (com.vk.id, not served by any registry here).
 */
package com.vk.id;

public interface VKIDAuthCallback {
    void onAuth(AccessToken accessToken);

    void onFail(VKIDAuthFail fail);
}
