/*
 * Builds the header map sent with each API request, merging the login token, MetaData values,
 * Device identifiers and a server-corrected timestamp. The four-argument create holds all the
 * logic; the shorter overloads pass no authorization and either the given url or an empty one.
 * SignatureFactory.generateSign later reads the timestamp, deviceId, apiversion and authorization
 * headers back from the request, so renaming them or changing their format changes the signature.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

import java.util.Map;
import java.util.TreeMap;

public class HeaderFactory {

    public static Map<String, String> create(Context context, String url) {
        return create(context, null, url, false);
    }

    public static Map<String, String> create(Context context, boolean ignoreAdvertisingId) {
        return create(context, null, "", ignoreAdvertisingId);
    }

    public static Map<String, String> create(Context context) {
        return create(context, null, "", false);
    }

    public static Map<String, String> create(Context context, String authorization, String url, boolean ignoreAdvertisingId) {
        // Every overload here passes null, so unless a caller of this method supplies a token, the
        // current login user's token is used, and a missing token becomes an empty header.
        if (TextUtils.isEmpty(authorization)) {
            authorization = AuthManager.currentLoginUser(context).getToken();
            authorization = TextUtils.isEmpty(authorization) ? "" : authorization;
        }
        String gameID = MetaData.getInstance(context).getGameId();
        String platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        String appID = MetaData.getInstance(context).getValue("UNION_APP_ID");
        // Without an app id in the metadata, the package name is used instead.
        if (TextUtils.isEmpty(appID)) {
            appID = context.getPackageName();
        }
        String timestamp = ConfigPersisted.getTrueTimestamp();
        String clientIP = Device.get(Device.Info.IP);
        String advertisingId = Device.get(Device.Info.ADVERTISING_ID);
        String aaid = Device.get(Device.Info.AAID);
        // Huawei builds fall back to the OAID when no advertising id is available
        if ("huawei".equals(platform.toLowerCase()) && TextUtils.isEmpty(advertisingId)) {
            advertisingId = Device.get(Device.Info.OAID);
            // Cleared so the fallback id is sent even when the consent rule below would blank it.
            ignoreAdvertisingId = false;
        }
        // For this one app id the OAID, then the Android id, replaces whatever advertising id was
        // found, again without honouring ignoreAdvertisingId.
        if (appID.equals("com.stgl.goat.huawei")) {
            advertisingId = Device.get(Device.Info.OAID);
            if (TextUtils.isEmpty(advertisingId)) {
                advertisingId = Device.get(Device.Info.ANDROID_ID);
            }
             ignoreAdvertisingId = false;
        }
        // TreeMap iterates keys in String order, capitals before lower case, and accepts the null
        // values that the loop at the end clears.
        TreeMap<String, String> headers = new TreeMap<>();
        // Only callers passing a url ending in that path get this header; the overloads without a
        // url never do.
        if (!TextUtils.isEmpty(url) && url.endsWith("/sdkhblog/v1/")) {
            headers.put("gtsecret", "YOUR_GT_SECRET");
        }
        // With no consent type in the metadata the advertising id is always sent and
        // ignoreAdvertisingId has no effect; with one, the flag blanks it.
        if(TextUtils.isEmpty(MetaData.getInstance(context).getValue("UNION_CONSENT_TYPE"))) {
            headers.put("advertisingId", advertisingId);
        } else {
            headers.put("advertisingId", ignoreAdvertisingId ? "" : advertisingId);
        }
        headers.put("authorization", authorization);
        headers.put("appId", appID);
        headers.put("apiversion", "v2");
        headers.put("appVersion", Device.get(Device.Info.VERSION_NAME));
        headers.put("versionCode", Device.get(Device.Info.VERSION_CODE));
        headers.put("androidId", Device.get(Device.Info.ANDROID_ID));
        headers.put("adjustId", "");
        headers.put("deviceType", "android");
        headers.put("deviceId", Device.get(Device.Info.DEVICE_ID));
        headers.put("deviceName", Build.MODEL);
        headers.put("deviceOsVersion", Build.VERSION.RELEASE);
        headers.put("sdkVersion", Device.get(Device.Info.SDK_VERSION));
        headers.put("gameId", gameID);
        headers.put("platform", platform);
        headers.put("timestamp", timestamp);
        headers.put("ip", clientIP);
        headers.put("imei", Device.get(Device.Info.IMEI));
        headers.put("language", Device.get(Device.Info.LANGUAGE));
        headers.put("serial", Device.get(Device.Info.SERIAL));
        headers.put("oaid", Device.get(Device.Info.OAID));
        headers.put("packageName", context.getPackageName());
        headers.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("aaid", aaid != null ? aaid : "");
        headers.put("cid", "0");
        headers.put("aid", "0");
        headers.put("oid", "0");
        String afid = Device.get(Device.Info.APPSFLYER_UID);
        headers.put("afId", afid != null ? afid : "");
        // Retrofit refuses null header values and the signature encodes each one, so a value the
        // device cannot give is sent empty
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() == null) entry.setValue("");
        }
        return headers;
    }
}
