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
        if (TextUtils.isEmpty(authorization)) {
            authorization = AuthManager.currentLoginUser(context).getToken();
            authorization = TextUtils.isEmpty(authorization) ? "" : authorization;
        }
        String gameID = MetaData.getInstance(context).getGameId();
        String platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        String appID = MetaData.getInstance(context).getValue("UNION_APP_ID");
        if (TextUtils.isEmpty(appID)) {
            appID = context.getPackageName();
        }
        String timestamp = ConfigPersisted.getTrueTimestamp();
        String clientIP = Device.get(5);
        String adjustId = Device.get(3);
        String aid = Device.get(31);
        // Huawei builds fall back to the OAID when no advertising id is available
        if ("huawei".equals(platform.toLowerCase()) && TextUtils.isEmpty(adjustId)) {
            adjustId = Device.get(8);
            ignoreAdvertisingId = false;
        }
        if (appID.equals("com.stgl.goat.huawei")) {
            adjustId = Device.get(8);
            if (TextUtils.isEmpty(adjustId)) {
                adjustId = Device.get(2);
            }
             ignoreAdvertisingId = false;
        }
        TreeMap<String, String> advertisingIdMap = new TreeMap<>();
        if (!TextUtils.isEmpty(url) && url.endsWith("/sdkhblog/v1/")) {
            advertisingIdMap.put("gtsecret", "YOUR_GT_SECRET");
        }
        if(TextUtils.isEmpty(MetaData.getInstance(context).getValue("UNION_CONSENT_TYPE"))) {
            advertisingIdMap.put("advertisingId", adjustId);
        } else {
            advertisingIdMap.put("advertisingId", ignoreAdvertisingId ? "" : adjustId);
        }
        advertisingIdMap.put("authorization", authorization);
        advertisingIdMap.put("appId", appID);
        advertisingIdMap.put("apiversion", "v2");
        advertisingIdMap.put("appVersion", Device.get(10));
        advertisingIdMap.put("versionCode", Device.get(11));
        advertisingIdMap.put("androidId", Device.get(2));
        advertisingIdMap.put("adjustId", "");
        advertisingIdMap.put("deviceType", "android");
        advertisingIdMap.put("deviceId", Device.get(4));
        advertisingIdMap.put("deviceName", Build.MODEL);
        advertisingIdMap.put("deviceOsVersion", Build.VERSION.RELEASE);
        advertisingIdMap.put("sdkVersion", Device.get(13));
        advertisingIdMap.put("gameId", gameID);
        advertisingIdMap.put("platform", platform);
        advertisingIdMap.put("timestamp", timestamp);
        advertisingIdMap.put("ip", clientIP);
        advertisingIdMap.put("imei", Device.get(6));
        advertisingIdMap.put("language", Device.get(7));
        advertisingIdMap.put("serial", Device.get(9));
        advertisingIdMap.put("oaid", Device.get(8));
        advertisingIdMap.put("packageName", context.getPackageName());
        advertisingIdMap.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        advertisingIdMap.put("aaid", aid != null ? aid : "");
        advertisingIdMap.put("cid", "0");
        advertisingIdMap.put("aid", "0");
        advertisingIdMap.put("oid", "0");
        String afid = Device.get(25);
        advertisingIdMap.put("afId", afid != null ? afid : "");
        // Retrofit refuses null header values and the signature encodes each one, so a value the
        // device cannot give is sent empty
        for (Map.Entry<String, String> entry : advertisingIdMap.entrySet()) {
            if (entry.getValue() == null) entry.setValue("");
        }
        return advertisingIdMap;
    }
}
