/*
 * The calls a game makes into the SDK. Long-running operations take the current Activity and
 * report back through a Dispatcher whose type parameter is the payload: UnionUser for sign-in and
 * binding, JsonObject for purchases and raw server answers, and None when nothing comes back.
 * Lookups such as getLanguage, getDeviceId or getSdkVersion return their String or boolean
 * directly. The lifecycle methods mirror the Activity callbacks of the same names, and each takes
 * the activity it comes from. No call order is expressed in the interface itself.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.SharePicture;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's Java API for the game: start, accounts, payments, services, device info and the
 * activity lifecycle. The user-centre screens are in UserCenterApi.
 */
public interface SDKApi {

    // Start and lifecycle

    void initSDK(Application application, Activity activity, Dispatcher<JsonObject> callback);

    /**
     * Takes the same arguments as Activity.onActivityResult, so the game can forward its own call
     * unchanged.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    /**
     * Returns a boolean like Activity.onKeyDown, so the game can pass on whether the key was
     * consumed.
     */
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * Returns nothing, so the game's own dispatchTouchEvent result is not affected by this call.
     */
    void dispatchTouchEvent(Activity activity, MotionEvent ev);

    void setUnionListener(UnionListener listener);

    // Accounts

    void signIn(Activity activity, Dispatcher<UnionUser> callback);

    /**
     * All sign-in and bind variants deliver the resulting UnionUser through the dispatcher.
     * signInWithThird and bindWithThird choose the provider by the type string.
     */
    void signInWithVisitor(Activity activity, Dispatcher<UnionUser> dispatcher);

    void signInWithAccount(Activity activity, String username, String password, Dispatcher<UnionUser> dispatcher);

    void signInWithThird(Activity activity, String type, Dispatcher<UnionUser> callback);

    void bindWithThird(Activity activity, String type, Dispatcher<UnionUser> callback);

    /**
     * Binding an account needs a captcha next to username and password; sendGuardCode only reports
     * success or failure (None).
     */
    void bindWithAccount(Activity activity, String username, String password, String captcha, Dispatcher<UnionUser> callback);

    void sendGuardCode(Activity activity, String emailAddress, Dispatcher<None> callback);

    void changePassword(Activity activity, String password, String newPassword, Dispatcher<None> callback);

    /**
     * The password argument here is the new password that the captcha authorises, and no user
     * object comes back.
     */
    void forgotPassword(Activity activity, String username, String password, String captcha, Dispatcher<None> callback);

    void logout(Activity activity, Dispatcher<None> callback);

    void frozenAccount(Activity activity, String content, Dispatcher<None> callback);

    /**
     * Unlike the account calls, there is no callback, so the caller gets no success or failure.
     * Extra data goes in as a plain string map.
     */
    void trackRole(Activity activity, UnionRole info, HashMap<String, String> parameters);

    // Payments

    void purchase(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    /** Google Play purchase. */
    void a(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    /** Web purchase page. */
    void b(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    void c(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    void pageHelper(Activity activity, UnionPay unionPay, Dispatcher<None> callback);

    void subscribe(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    /**
     * The result map is keyed by String, with one UnionSku per entry.
     */
    void getProductIdDetails(Activity activity, List<String> skuList, Dispatcher<Map<String, UnionSku>> callback);

    /**
     * Same as the overload above, with the extra flag disableLoading.
     */
    void getProductIdDetails(Activity activity, List<String> skuList, boolean disableLoading, Dispatcher<Map<String, UnionSku>> callback);

    /**
     * Deprecated. getPreOrderReward takes the same activity, role and callback shape.
     */
    @Deprecated
    void preRegister(Activity activity, UnionRole info, Dispatcher<JsonObject> callback);

    void getPreOrderReward(Activity activity, UnionRole info, Dispatcher<JsonObject> callback);

    // Services

    void startCustomService(Activity activity, UnionRole info);

    void getCsUnReadStatus(Activity activity, Dispatcher<JsonObject> callback);

    void openUrl(Activity activity, String url, UnionRole role);

    void getAnnouncement(Activity activity, Dispatcher<JsonObject> callback);

    /**
     * The list is paged: pageIndex and pageSize are passed as given, and the answer stays raw
     * JSON.
     */
    void getAnnouncementList(Activity activity, String serverId, int pageIndex, int pageSize, Dispatcher<JsonObject> callback);

    void getAnnouncementDetail(Activity activity, String serverId, int announcementId, Dispatcher<JsonObject> callback);

    void share(Activity activity, String actionType, SharePicture shareInfo, Dispatcher<None> callback);

    void getSharedMessage(Activity activity, ShareConfigData shareRequest, Dispatcher<UnionShareInfo> callback);

    void getTranslateInfo(Activity activity, String targetLanguage, String content, Dispatcher<UnionTranslate> callback);

    void getIpInfo(Activity activity, Dispatcher<UnionIpInfo> callback);

    /**
     * Same result type as getIpInfo. The realTime flag is the only difference in the signature.
     */
    void getCountryInfo(Activity activity, boolean realTime, Dispatcher<UnionIpInfo> callback);

    void setCloudCustomData(Activity activity, String info, Dispatcher<None> callback);

    void uploadCloudMessageToken(Activity activity, Dispatcher<None> callback);

    void attributionReward(Activity activity, UnionRole role, Dispatcher<None> callback);

    /**
     * SDKTrackManager makes the same split: trackEvent reaches the trackers, the channel and the
     * own log, while logEventOnlySelf reaches only the own log. Names in
     * UnionConstants.SDK_EVENT_LIST are reserved.
     */
    void logEvent(Context context, String eventName);

    void logEvent(Context context, String eventName, UnionEventParams unionEventParams);

    void logEventOnlySelf(Context context, String eventName);

    void logEventOnlySelf(Context context, String eventName, UnionEventParams unionEventParams);

    void stopHbLogs(Activity activity);

    void closeHBLogs(Activity activity);

    // Device and SDK info

    String getLanguage(Activity activity);

    void setLanguage(Activity activity, String language);

    /**
     * The device lookups take a Context rather than an Activity, so they do not need a visible
     * screen.
     */
    String getDeviceId(Context context);

    String getAdvertisingId(Context context);

    String getAndroidId(Context context);

    String getPlatform(Context context);

    String getSdkVersion();

    /**
     * Both lookups return a String for a caller-chosen key.
     */
    String getSystemInfo(Activity activity, String key);

    String getSdkInfo(Activity activity, String key);

    boolean getWebOpenStatus(Activity activity);

    /**
     * Deprecated; takes a plain list of advertising ids and reports nothing back.
     */
    @Deprecated
    void addTestingDevices(List<String> advertingIds);
}
