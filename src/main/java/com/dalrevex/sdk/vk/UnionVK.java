/*
 * Static wrapper over VK ID. init sets up the VK ID SDK and logs the plugin version. login runs VK
 * authorization and reports the result to the caller's dispatcher through DispatcherManager, and
 * it depends on init having run first because it uses VKID.getInstance.
 */
package com.dalrevex.sdk.vk;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthCallback;
import com.vk.id.VKIDAuthFail;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;

/**
 * Static entry points to VK ID sign-in.
 */
public class UnionVK {
    public static final String TAG = "plugin-vk";

    public static void init(Application application) {
        VKID.init(application.getApplicationContext());
        // Logs the plugin's name and version under TAG.
        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.vk", "3.3.31");
    }

    /**
     * Signs in with VK. Success data holds "openId" (the VK user id) and "token"; a failure or
     * cancel reaches the dispatcher with code -1.
     */
    public static void login(Activity activity, final Dispatcher<JsonObject> dispatcher) {
        VKID.getInstance().authorize(activity, new VKIDAuthCallback() {
            @Override
            public void onAuth(AccessToken accessToken) {
                JsonObject jsonObject = new JsonObject();
                // The numeric user id is sent to the dispatcher as text.
                jsonObject.addProperty("openId", String.valueOf(accessToken.getUserID()));
                jsonObject.addProperty("token", accessToken.getToken());
                DispatcherManager.getInstance().onSuccess(dispatcher, "login success", jsonObject);
            }

            @Override
            public void onFail(VKIDAuthFail fail) {
                Logger.print(TAG, "login onFail", fail.getDescription());
                // The VK failure description becomes the failure message.
                DispatcherManager.getInstance().onFailure(dispatcher, -1, fail.getDescription());
            }
        });
    }
}
