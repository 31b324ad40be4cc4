/*
 * Captures a log record's identity and environment fields once, from the logged-in user, device
 * info, app metadata and Build.
 */
package com.dalrevex.sdk.event;

import android.content.Context;
import android.os.Build;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

/**
 * Values every uploaded log carries: who (user, device), which game and build. Gson writes each
 * field under its own name.
 */
public class LogValue {
    private String userId;
    private String deviceId;
    private String gameId;
    private String platform;
    private String sdkVersion;
    private String appVersion;
    private String osVersion;
    private String deviceModel;
    private String language;

    /**
     * Each field is read only here, so the object is a snapshot: build a new LogValue after login
     * or a language change to report the new values.
     */
    public LogValue(Context context) {
        userId = AuthManager.currentLoginUser(context).getUserId();
        deviceId = Device.get(Device.Info.DEVICE_ID);
        gameId = MetaData.getInstance(context).getGameId();
        // The platform comes from the app's metadata under UNION_PLATFORM, not from Build.
        platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        sdkVersion = Device.get(Device.Info.SDK_VERSION);
        appVersion = Device.get(Device.Info.VERSION_NAME);
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        language = Device.get(Device.Info.LANGUAGE);
    }
}
