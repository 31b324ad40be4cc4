/*
 * Retrofit interface that maps each backend call to a path on one base host; Retrofit supplies the
 * implementation when a client is built for it. Every method takes the headers as a map, so
 * headers and signing are ready before the call is made. POST methods take an okhttp RequestBody
 * already encoded from a request bean, and GET methods take the bean's fields as a string query
 * map. All of them return Call<ResponseBody>, so decoding into Resp happens in the caller and not
 * in a Retrofit converter.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Endpoints of the SDK's api host (account, user centre, payment, config, services). Bodies go in as
 * flat JSON, GET parameters as a query map; replies come back raw for ResponseCallback.
 */
public interface ApiService extends UnionService {
    /**
     * Paths start with a slash, so Retrofit resolves them against the base url's host and drops
     * any path segment the base url carries.
     */
    @POST("/api/v1/visitorLogin")
    Call<ResponseBody> signInWithVisitorId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/login")
    Call<ResponseBody> loginByUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The method name and the path differ: signInWithAccessToken posts to tokenRefresh.
     */
    @POST("/api/v1/tokenRefresh")
    Call<ResponseBody> signInWithAccessToken(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/third/login")
    Call<ResponseBody> signInWithBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/socialiteLogin")
    Call<ResponseBody> signInWithThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * A GET call, so its parameters must be passed as strings in the query map and not as a body.
     */
    @GET("/api/v1/isNewUser")
    Call<ResponseBody> isNewUser(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/api/v1/logOut")
    Call<ResponseBody> logout(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/sendEmail")
    Call<ResponseBody> sendCaptchaToEmail(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/changePassword")
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/resetPassword")
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * bindWithUsernameAndPwd and onlyBindThird post to the same path; only the body fields set
     * them apart.
     */
    @POST("/api/v1/binding")
    Call<ResponseBody> bindWithUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/binding")
    Call<ResponseBody> onlyBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/checkBind")
    Call<ResponseBody> postCheckBind(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Checking whether an account can be deleted is a GET and the deletion itself a POST, so these
     * are two separate calls.
     */
    @GET("/api/v1/canDeleteAccount")
    Call<ResponseBody> getCanDeleteAccount(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/api/v1/deleteAccount")
    Call<ResponseBody> postDeleteAccount(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * GET and POST share the userAccount path: reading user info and updating it differ only in
     * the HTTP method.
     */
    @GET("/api/v1/userAccount")
    Call<ResponseBody> getUserInfo(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/api/v1/userAccount")
    Call<ResponseBody> updateUserInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/userAccount/avatars")
    Call<ResponseBody> getAvatarList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/api/v1/userInfo")
    Call<ResponseBody> setCloudCustomData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/userRole")
    Call<ResponseBody> uploadRoleInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * These three message calls sit under /user/v1 instead of /api/v1, and they are POSTs, so even
     * the paging and id lookups travel in a body.
     */
    @POST("/user/v1/userAccount/hasMessage")
    Call<ResponseBody> getHasMessage(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/user/v1/userAccount/messages")
    Call<ResponseBody> getMessageList(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/user/v1/userAccount/message")
    Call<ResponseBody> getMessageDetails(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The welfare level list and the game list are plain GETs, while claiming a reward through
     * earnReward is a POST with a body.
     */
    @GET("/api/v1/userAccount/levelInfo")
    Call<ResponseBody> getWelfareLevelList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/api/v1/userAccount/gameList")
    Call<ResponseBody> getPlayingGameList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/api/v1/userAccount/earnReward")
    Call<ResponseBody> postRewardWelfare(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Paths under /pf/v1, here and for consent, share and translate, sit beside /api/v1 on the
     * same base host.
     */
    @POST("/pf/v1/kolReward")
    Call<ResponseBody> kolReward(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/order")
    Call<ResponseBody> createOrder(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Both verify methods post to the same path; whether the receipt body has an orderId decides
     * the case.
     */
    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptDataWithOrderId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/checkPst")
    Call<ResponseBody> checkPst(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * A GET call, so the game key travels in the query map.
     */
    @GET("/api/v1/config")
    Call<ResponseBody> getSdkConfig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/api/v1/updateApp")
    Call<ResponseBody> updateApp(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/api/v1/ipInfo")
    Call<ResponseBody> getIpInfo(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    /**
     * Reading the consent data is a GET, while saving the settings is a POST carrying the settings
     * JSON string.
     */
    @GET("/pf/v1/privacy/verifyEUAddress")
    Call<ResponseBody> getConsentModeData(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/pf/v1/privacy/verifySetting")
    Call<ResponseBody> postConsentModeSetting(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The announcement paths use the /api/loadPost and /fe/notification prefixes, outside the
     * versioned /api/v1 tree.
     */
    @GET("/api/loadPost/client")
    Call<ResponseBody> getAnnouncement(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/fe/notification/getDetail")
    Call<ResponseBody> getAnnouncementDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/fe/notification/getList")
    Call<ResponseBody> getAnnouncementList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/api/customerComment/getUnread")
    Call<ResponseBody> getUnReadStatus(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/pf/v1/shareConfig")
    Call<ResponseBody> getShareMessage(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST("/pf/v1/translate")
    Call<ResponseBody> getTranslateInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The three id and token uploads have the same shape, a POST with a JSON body to a separate
     * upload path each.
     */
    @POST("/api/v1/adjust/upload")
    Call<ResponseBody> uploadAdjustId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/appsflyer/upload")
    Call<ResponseBody> uploadAppsFlyerId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/firebase/upload")
    Call<ResponseBody> uploadFirebaseToken(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
