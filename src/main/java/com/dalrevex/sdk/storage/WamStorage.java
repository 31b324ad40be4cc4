/*
 * Reads and writes login, account-link, language and advertising values as strings in a key-value
 * file cache obtained through Cache, using the key names in Val. Most accessors use the default
 * cache file and return a fixed default when a key is absent. The two local and Firebase
 * topic-name methods use their own named cache files. The login name and password getters decrypt
 * what they read, and getFirebaseTopicName builds a topic name from the stored language when no
 * stored name exists.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.cipher.EfunCipher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WamStorage {

    /**
     * These are the key names used in the cache, so changing a value makes entries saved under the
     * old name unreachable through these accessors.
     */
    private static class Val {

        public static final String EFUN_SDK_LANGUAGE = "EFUN_SDK_LANGUAGE";

        public static final String EFUN_GAME_REGION = "EFUN_GAME_REGION";

        public static final String EFUN_GAME_DYNAMIC_VERSION_CONTENT = "EFUN_GAME_DYNAMIC_VERSION_CONTENT";

        public static final String EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT = "EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT";

        public static final String EFUN_LOGIN_USERNAME = "EFUN_LOGIN_USERNAME";

        public static final String EFUN_LOGIN_PASSWORD = "EFUN_LOGIN_PASSWORD";

        public static final String EFUN_LOGIN_TIMESTAMP = "EFUN_LOGIN_TIMESTAMP";

        public static final String EFUN_LOGIN_SERVER_RETURN_DATA = "EFUN_LOGIN_SERVER_RETURN_DATA";

        public static final String EFUN_LOGIN_SIGN = "EFUN_LOGIN_SIGN";

        public static final String EFUN_FB_LOGIN_ID = "EFUN_FB_LOGIN_ID";

        public static final String EFUN_USER_ID = "efun_user_id";
        public static final String EFUN_LOGIN_INFO = "efun_login_info";
        public static final String FACEBOOK_NICKNAME = "fb_nickname";
        public static final String EFUN_LOGIN_USER_ID = "EFUN_LOGIN_USER_ID";
        public static final String EFUN_GOOGLE_ADVERTISING_ID = "EFUN_GOOGLE_ADVERTISING_ID";

        public static final String LOGIN_STATUS = "login_status";
        public static final String LOGIN_COUNT = "login_count";
        public static final String MAC_LOGIN_COUNT = "mac_login_count";
        public static final String HAS_BIND_MAC = "has_bind_mac";
        public static final String MAC_BIND_USERNAME = "mac_bind_username";
        public static final String LOGIN_USERNAME = "login_username";
        public static final String LOGIN_PASSWORD = "login_password";


        public static final String LOGIN_TYPE_KEY = "login_type_key";
        public static final String EMAIL_LOGIN = "email";
        public static final String FACEBOOK_ID = "fb_id";
        public static final String FB_TOKEN_FOR_BUSINESS = "FB_TOKEN_FOR_BUSINESS";
        public static final String FACEBOOK_BUSSINESS_IDS = "facebook_bussiness_ids";
        public static final String EFUN_APP_BUSINESS_IDS = "EFUN_APP_BUSINESS_IDS";

        public static final String GOOGLE_ID = "google_id";
        public static final String GOOGLE_NICKNAME = "google_nickname";
        public static final String LAST_EMAIL_NAME = "last_email_name";
        public static final String LAST_USER_NAME = "last_user_name";
        public static final String BING_USER_NAME = "bind_user_name";
        public static final String BING_USER_EMAIL = "bind_user_email";
        public static final String BING_METHOD = "bind_method";
        public static final String PHONE_REGISTER_LEFT_TIME = "phone_register_left_time";
        public static final String PHONE_REGISTER_CURRENT_TIME = "phone_register_current_time";
        public static final String THIRD_ID = "third_id";
        public static final String ADS_PARTNER_NAME = "ADS_PARTNER_NAME";
        public static final String ADS_ADVERTISERS_NAME = "ADS_ADVERTISERS_NAME";
        public static final String ADS_EFUN_REFERRER = "ADS_EFUN_REFERRER";
        public static final String ADS_EFUN_REGION = "ADS_EFUN_REGION";

    }

    /**
     * An empty string means no Facebook user id has been saved.
     */
    public static String getFacebookUserId(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.FACEBOOK_ID, "");
    }

    public static void setFacebookUserId(Context context, String fbUserId) {
        Cache.getInstance().getFileCache(context).writeString(Val.FACEBOOK_ID, fbUserId);
    }

    public static String getGoogleUserId(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.GOOGLE_ID, "");
    }

    public static void setGoogleUserId(Context context, String googleUserId) {
        Cache.getInstance().getFileCache(context).writeString(Val.GOOGLE_ID, googleUserId);
    }

    /**
     * This falls back to LoginType.MAC when no login type has been saved, so a fresh install
     * reports the mac type.
     */
    public static String getLastLoginType(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.LOGIN_TYPE_KEY, LoginType.MAC);
    }

    public static String getLastEmailName(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.LAST_EMAIL_NAME, "");
    }

    public static void setLastEmailName(Context context, String email) {
        Cache.getInstance().getFileCache(context).writeString(Val.LAST_EMAIL_NAME, email);
    }

    public static String getLastUserName(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.LAST_USER_NAME, "");
    }

    public static void setLastUserName(Context context, String userName) {
        Cache.getInstance().getFileCache(context).writeString(Val.LAST_USER_NAME, userName);
    }

    public static String getLoginName(Context context) {
        // Empty or missing values return early, so the decrypt step only ever receives non-empty
        // input.
        String userName = Cache.getInstance().getFileCache(context).readString(Val.LOGIN_USERNAME, "");
        if (TextUtils.isEmpty(userName)) {
            return "";
        }
        // The stored text is run through decryptEfunData before it is returned.
        return EfunCipher.decryptEfunData(userName);
    }

    public static void setLoginName(Context context, String userName) {
        // The argument is written as given, with no cipher call in this class, while getLoginName
        // decrypts whatever it reads from this key.
        Cache.getInstance().getFileCache(context).writeString(Val.LOGIN_USERNAME, userName);
    }

    public static String getLoginPassword(Context context) {
        String password = Cache.getInstance().getFileCache(context).readString(Val.LOGIN_PASSWORD, "");
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        // This works the same way as getLoginName: an empty value short-circuits, otherwise the
        // stored text is decrypted.
        return EfunCipher.decryptEfunData(password);
    }

    public static void setLoginPassword(Context context, String password) {
        // As with setLoginName, the value is stored unchanged and getLoginPassword decrypts it on
        // read.
        Cache.getInstance().getFileCache(context).writeString(Val.LOGIN_PASSWORD, password);
    }

    public static String getLocalTopicName(Context context) {
        // This uses its own named cache file rather than the default one, so its key is kept apart
        // from the Val keys.
        return Cache.getInstance().getFileCache(context, "local_chach").readString("local_key", "");
    }

    public static void setLocalTopicName(Context context, String topicName) {

        Cache.getInstance().getFileCache(context, "local_chach").writeString("local_key", topicName);

    }

    public static String getFirebaseTopicName(Context context) {
        // This reads from another named cache file with no default. The isEmpty check below treats
        // both null and an empty string as absent and falls back to a name built from the
        // language.
        String topicName = Cache.getInstance().getFileCache(context, "Efun_Firebase_DB").readString("version3_hasInit");

        if (TextUtils.isEmpty(topicName)) {
            String languageTag = WamStorage.getLanguage(context);
            // Both zh_CH spellings map to zh-CN. Any other tag only has its underscores turned
            // into hyphens, so en_US becomes en-US, and the result is appended to the fixed prefix
            // in the format string.
            if ("zh_CH".equals(languageTag) || "zh-CH".equals(languageTag)) {
                languageTag = "zh-CN";
            } else {
                languageTag = languageTag.replace("_", "-");
            }
            topicName = String.format("efun_stgl_%s", languageTag);
        }

        return topicName;
    }

    public static String getLanguage(Context context) {
        // This returns an empty string when unset, and getFirebaseTopicName uses this value for
        // its fallback topic.
        return Cache.getInstance().getFileCache(context).readString(Val.EFUN_SDK_LANGUAGE, "");
    }

    public static String getAdvertiser(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.ADS_ADVERTISERS_NAME, "");
    }

    public static String getPartner(Context context) {
        // An absent partner yields a fixed non-empty default rather than an empty string.
        return Cache.getInstance().getFileCache(context).readString(Val.ADS_PARTNER_NAME, "efun");
    }

    public static String getFacebookBusinessToken(Context context) {
        return Cache.getInstance().getFileCache(context).readString(Val.FB_TOKEN_FOR_BUSINESS, "");
    }

    public static String getFacebookBusinessId(Context context) {
        // The business id is read and written under EFUN_APP_BUSINESS_IDS, not
        // FACEBOOK_BUSSINESS_IDS, so both accessors here stay on that one key.
        return Cache.getInstance().getFileCache(context).readString(Val.EFUN_APP_BUSINESS_IDS, "");
    }

    public static void setFacebookBusinessId(Context context, String businessId) {
        Cache.getInstance().getFileCache(context).writeString(Val.EFUN_APP_BUSINESS_IDS, businessId);
    }

    public static void setFacebookBusinessToken(Context context, String businessToken) {
        Cache.getInstance().getFileCache(context).writeString(Val.FB_TOKEN_FOR_BUSINESS, businessToken);
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, but its String constants
     * remain usable as the cached login-type values, and MAC is the default read by
     * getLastLoginType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {

        String MAC = "mac";
        String GOOGLE = "google";
        String FACEBOOK = "fb";
        String USERNAME = "efun";
    }

}
