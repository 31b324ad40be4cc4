/*
 * Reads the app's manifest meta-data and answers configuration questions from it: game ID and key,
 * platform, environment, and a combined product check. The bundle is loaded once through
 * PackageManager and cached, and getValue turns any entry into a string for the other getters to
 * use. setValue edits only the cached bundle in memory. The singleton keeps the first context it
 * receives and replaces it only while it is null.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetaData {

    public Context context;
    private Bundle metaData;
    private volatile static MetaData INSTANCE;

    private MetaData(Context context) {
        this.context = context;
    }

    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        if (INSTANCE.context == null) {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    private boolean wamGb() {
        // Both checks require the same game ID, a specific package name and a specific platform
        // value all at once; isWamGb is true when either one matches.
        return "10002".equals(getGameId())
                && "com.stgl.global".equals(context.getPackageName())
                && "GooglePlay".equals(getValue(MetaDataKey.UNION_PLATFORM));
    }

    private boolean wamGg() {
        return "10002".equals(getGameId())
                && "com.dalrevex.wam.gb.goat".equals(context.getPackageName())
                && "GoatGames".equals(getValue(MetaDataKey.UNION_PLATFORM));
    }

    public Bundle getBundle() {
        // If the package lookup fails the field stays null, so the next call tries again and
        // getValue returns empty strings in the meantime.
        if (metaData == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public String getGameId() {
        String gameId = getInstance(context).getValue(MetaDataKey.UNION_GAME_ID);
        if ("10008".equals(gameId) && isHuaWei()) {
            // Game ID 10008 on the huawei platform is reported as 10016; other IDs pass through
            // unchanged.
            gameId = "10016";
        }
        return gameId;
    }

    public String getGameKey() {
        String gameKey = getInstance(context).getValue(MetaDataKey.UNION_GAME_KEY);
        // Tests the raw meta-data ID rather than getGameId, because getGameId would already have
        // mapped 10008 to 10016.
        if ("10008".equals(getInstance(context).getValue(MetaDataKey.UNION_GAME_ID)) && isHuaWei()) {
            gameKey = "YOUR_GAME_KEY";
        }
        return gameKey;
    }

    public String getValue(String key) {
        String value = "";
        Bundle metaData = getBundle();
        if (metaData == null) {
            return value;
        }
        Object v = metaData.get(key);
        if (v != null) {
            // Any value type is turned into a string, so an integer meta-data entry 10002 reads as
            // "10002"; a missing key gives an empty string.
            value = v.toString();
        }
        return value;
    }

    public boolean isHuaWei() {
        // The comparison ignores case, whatever the device's locale.
        return "huawei".equalsIgnoreCase(MetaData.getInstance(context).getValue(MetaDataKey.UNION_PLATFORM));
    }

    /**
     * 是否调用沙盒环境
     * 个人开发者联调用，上架不修改MediaData.UNION_ENV填"release"值!!!
     *
     * @return boolean
     */
    public boolean isSandbox() {
        String env = getInstance(context).getValue(MetaDataKey.UNION_ENV);
        if (TextUtils.isEmpty(env)) {
            return false;
        }
        // The comparison is case-sensitive: an absent or empty value gives false, "release" gives
        // false, and anything else, "Release" included, gives true.
        return !"release".equals(env);
    }

    public boolean isWamGb() {
        return wamGb() || wamGg();
    }

    public void setValue(String key, String value) {
        Bundle metaData = getBundle();
        if (metaData != null) {
            // Only the cached Bundle changes, so later getValue calls see the value but the
            // manifest is untouched; with no bundle the call does nothing.
            metaData.putString(key, value);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaDataKey {

        String UNION_GAME_ID = "UNION_GAME_ID";

        String UNION_GAME_KEY = "UNION_GAME_KEY";

        String UNION_APP_ID = "UNION_APP_ID";

        String UNION_PLATFORM = "UNION_PLATFORM";

        String UNION_ENV = "UNION_ENV";

        String UNION_PACKAGE_TYPE = "UNION_PACKAGE_TYPE";

        String UNION_EU_TYPE = "UNION_EU_TYPE";

        String UNION_CONSENT_TYPE = "UNION_CONSENT_TYPE";
    }

}
