/*
 * Gives the SDK one static call per backend endpoint and picks the transport from the device's API
 * level. On API 21 and up, each call builds headers with HeaderFactory, turns the request body
 * into JSON or query parameters, calls the Retrofit ApiService or EventService, and queues the
 * call with a ResponseCallback. Below API 21, the same body object goes unchanged to the matching
 * VolleyHttpApi method. init must run before any call, since it registers the login URLs, backup
 * domains and both services that the calls look up.
 */
package com.dalrevex.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.ResponseCallback;
import com.dalrevex.sdk.http.request.AttributeBody;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.GetAvatarList;
import com.dalrevex.sdk.http.request.GetBindingStatus;
import com.dalrevex.sdk.http.request.GetSdkConfig;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.MegIdRequest;
import com.dalrevex.sdk.http.request.PageRequest;
import com.dalrevex.sdk.http.request.PreReportRequest;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.TaskStatusRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.request.UpdateUserInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadAdjustId;
import com.dalrevex.sdk.http.request.UploadAppsFlyerId;
import com.dalrevex.sdk.http.request.UploadFirebaseToken;
import com.dalrevex.sdk.http.request.UploadLogs;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.request.VerifyReceiptData;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.dalrevex.sdk.http.request.WelfareRewardRequest;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.service.UnionService;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.RetrofitUtils;
import com.dalrevex.sdk.http.volley.VolleyHttpApi;
import com.dalrevex.sdk.http.volley.VolleyUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Static front of the SDK's backend calls. Each call reports through DispatcherManager with the
 * reply's data parsed as typeToken. From API 21 requests go through Retrofit (RetrofitUtils,
 * HeaderFactory, SignatureFactory, ResponseCallback); below it through Volley (VolleyHttpApi).
 */
public class UnionHttpApi {

    /**
     * Content type given to every body built by json().
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * URL fragments of the replies that carry the signed-in user (the logins ResponseCallback
     * follows up).
     */
    private static final String[] LOGIN_URLS = {"/api/v1/tokenRefresh", "/api/v1/visitorLogin",
            "/api/v1/third/login", "/api/v1/socialiteLogin", "/api/v1/login", "/api/v1/partnerLogin",
            "/api/v1/wamLogin"};

    /**
     * Sets which replies persist the login, the backup domains (string-array api_url) and the
     * api and event services.
     */
    public static void init(Context context) {
        // Done first in init, before any service exists that could send a request.
        AuthManager.setNeedPersistedUrls(LOGIN_URLS);
        // The length is read without a null check, so a missing api_url must come back as an empty
        // array. An empty array leaves both clients' base URLs as they were.
        String[] backups = Resource.getStringArrayValue(context, "api_url");
        if (backups.length > 0) {
            RetrofitUtils.setBaseUrl(backups);
            VolleyUtils.setBaseUrl(backups);
        }
        if (legacy()) {
            // Only below API 21. Volley takes Retrofit's domainFormat when it is non-empty;
            // otherwise it falls back to the union_base_url string resource.
            VolleyUtils.setDomainFormat(TextUtils.isEmpty(RetrofitUtils.domainFormat)
                    ? Resource.getStringValue(context, "union_base_url") : RetrofitUtils.domainFormat);
        }
        // Runs last, so the services are built after the base URLs and domain format above are in
        // place.
        changeApiDomain(context);
        changeEventDomain(context);
    }

    /**
     * Rebuilds the api service for the current domain (prefix: string union_api_url, else "api").
     */
    public static void changeApiDomain(Context context) {
        // Example: with union_api_url unset or empty the prefix is "api"; with it set to "gw" the
        // api service is built on "gw".
        String prefix = Resource.getStringValue(context, "union_api_url");
        setService(context, TextUtils.isEmpty(prefix) ? "api" : prefix, ApiService.class);
    }

    /**
     * Rebuilds the event service for the current domain.
     */
    public static void changeEventDomain(Context context) {
        // The event prefix is fixed and, unlike the api prefix, has no resource override.
        setService(context, "event", EventService.class);
    }

    /**
     * Hands the rebuild only to the client that legacy() selects, so this class never builds a
     * service on the other client.
     */
    private static void setService(Context context, String prefix, Class<? extends UnionService> service) {
        if (legacy()) {
            VolleyUtils.setService(context, prefix, service);
        } else {
            RetrofitUtils.setService(context, prefix, service);
        }
    }

    /**
     * True below API 21. Every public call checks it to choose Volley over Retrofit, and the
     * answer cannot change while the app runs.
     */
    private static boolean legacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Looks up the Retrofit service registered by setService; used only on the API 21+ branch.
     */
    private static ApiService api(Context context) {
        return RetrofitUtils.getService(context, ApiService.class);
    }

    /**
     * Event counterpart of api(). The log, heartbeat, event-config and task calls at the end of
     * this class go through it.
     */
    private static EventService event(Context context) {
        return RetrofitUtils.getService(context, EventService.class);
    }

    /**
     * Volley counterpart, looked up by the same service class that was passed to setService.
     */
    private static VolleyHttpApi volley(Context context, Class<? extends UnionService> service) {
        return VolleyUtils.getService(context, service);
    }

    /**
     * Serializes the whole request object with GsonUtils as the request payload. Used by calls
     * whose endpoint takes a body.
     */
    private static RequestBody json(UnionReqBody body) {
        return RequestBody.create(GsonUtils.toJson(body), JSON);
    }

    /**
     * The body's non-null fields as query parameters.
     */
    private static Map<String, String> query(UnionReqBody body) {
        // Goes through the same JSON form as json(), so query parameter names match the JSON field
        // names. Read-style calls use this instead of a body.
        return GsonUtils.string2Map(GsonUtils.toJson(body));
    }

    /**
     * Only queues the call. ResponseCallback later parses the reply with typeToken and reports to
     * callback, so none of the public methods returns a result.
     */
    private static <T> void enqueue(Context context, Call<ResponseBody> call, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        call.enqueue(new ResponseCallback<>(context, callback, typeToken));
    }

    /**
     * Like every call below, the Volley branch receives the body object itself, while the Retrofit
     * branch receives HeaderFactory headers plus the body as JSON or a query map.
     */
    public static <T> void signInWithVisitorId(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).signInWithVisitorId(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).signInWithVisitorId(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Account sign-in with the SignInWithAccount body as JSON and the default headers.
     */
    public static <T> void loginByUsernameAndPwd(Context context, SignInWithAccount body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).loginByUsernameAndPwd(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).loginByUsernameAndPwd(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Signs in with a saved account's token (body), sent as that request's authorization.
     */
    public static <T> void signInWithAccessToken(Context context, SignInWithAccessToken body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).signInWithAccessToken(context, body, callback, typeToken);
        } else {
            // Unlike the other calls, the headers here are built from body.getToken(), with "" and
            // false as fixed extra arguments to HeaderFactory.
            enqueue(context, api(context).signInWithAccessToken(HeaderFactory.create(context, body.getToken(), "", false), json(body)), callback, typeToken);
        }
    }

    /**
     * Signs in again with the current user's token.
     */
    public static <T> void signInWithAccessToken(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // The body is an empty UnionReqBody, so on Retrofit only the default headers tell requests
        // from different users apart. The Volley branch sends the same empty body.
        if (legacy()) {
            volley(context, ApiService.class).signInWithAccessToken(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).signInWithAccessToken(HeaderFactory.create(context), json(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * Sign-in that also binds a third-party account, sent as a JSON body with the default headers.
     */
    public static <T> void signInWithBindThird(Context context, LoginWithBindThird body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).signInWithBindThird(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).signInWithBindThird(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    public static <T> void signInWithThird(Context context, SignInWithThird body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            // The Volley method is named onlyLoginByThird while the Retrofit one is
            // signInWithThird; both receive the same body.
            volley(context, ApiService.class).onlyLoginByThird(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).signInWithThird(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Read-style call: an empty UnionReqBody goes out as query parameters rather than as JSON.
     */
    public static <T> void isNewUser(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).isNewUser(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).isNewUser(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * Sends an empty UnionReqBody as JSON, so the request carries nothing but the default headers
     * and the body's default fields.
     */
    public static <T> void logout(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).logout(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).logout(HeaderFactory.create(context), json(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * SendGuardCode body as JSON. The shape of the reply's data is whatever typeToken names.
     */
    public static <T> void sendCaptchaToEmail(Context context, SendGuardCode body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).sendCaptchaToEmail(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).sendCaptchaToEmail(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * ChangePassword body as JSON with the default headers.
     */
    public static <T> void changePassword(Context context, ChangePassword body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).changePassword(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).changePassword(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * ForgotPassword body as JSON with the default headers.
     */
    public static <T> void forgotPassword(Context context, ForgotPassword body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).forgotPassword(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).forgotPassword(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Binds a username and password to the current account, with BindWithAccount as JSON.
     */
    public static <T> void bindWithUsernameAndPwd(Context context, BindWithAccount body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).bindWithUsernameAndPwd(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).bindWithUsernameAndPwd(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Takes a plain UnionReqBody, unlike the other bind and sign-in calls, which each take a
     * dedicated request type.
     */
    public static <T> void onlyBindThird(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).onlyBindThird(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).onlyBindThird(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * The binding-status check sends GetBindingStatus as a JSON body, although most other reads
     * here use query().
     */
    public static <T> void postCheckBind(Context context, GetBindingStatus body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).postCheckBind(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).postCheckBind(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read: the empty body goes out as query parameters, and postDeleteAccount is
     * the JSON counterpart that acts on the answer.
     */
    public static <T> void getCanDeleteAccount(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getCanDeleteAccount(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getCanDeleteAccount(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * An empty UnionReqBody as JSON, so the account is picked out only by what the default headers
     * carry.
     */
    public static <T> void postDeleteAccount(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).postDeleteAccount(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).postDeleteAccount(HeaderFactory.create(context), json(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * No parameters beyond an empty UnionReqBody, so on Retrofit the request differs per user only
     * through the HeaderFactory headers.
     */
    public static <T> void getUserInfo(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getUserInfo(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getUserInfo(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * UpdateUserInfo body as JSON with the default headers.
     */
    public static <T> void updateUserInfo(Context context, UpdateUserInfo body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).updateUserInfo(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).updateUserInfo(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * One of the few calls that passes its own body through query(), so GetAvatarList's fields
     * become URL parameters.
     */
    public static <T> void getAvatarList(Context context, GetAvatarList body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getAvatarList(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getAvatarList(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * SetCloudCustomData body as JSON with the default headers.
     */
    public static <T> void setCloudCustomData(Context context, SetCloudCustomData body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).setCloudCustomData(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).setCloudCustomData(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * UploadRoleInfo body as JSON with the default headers.
     */
    public static <T> void uploadRoleInfo(Context context, UploadRoleInfo body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).uploadRoleInfo(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).uploadRoleInfo(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Sends an empty UnionReqBody as JSON, unlike the other no-argument reads here, which use
     * query().
     */
    public static <T> void getHasMessage(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getHasMessage(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getHasMessage(HeaderFactory.create(context), json(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * The paging request goes as a JSON body, not as query parameters.
     */
    public static <T> void getMessageList(Context context, PageRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getMessageList(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getMessageList(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * MegIdRequest body as JSON with the default headers.
     */
    public static <T> void getMessageDetails(Context context, MegIdRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getMessageDetails(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getMessageDetails(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters.
     */
    public static <T> void getPlayingGameList(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getPlayingGameList(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getPlayingGameList(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters; postRewardWelfare is its JSON write
     * counterpart.
     */
    public static <T> void getWelfareLevelList(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getWelfareLevelList(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getWelfareLevelList(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * WelfareRewardRequest body as JSON with the default headers.
     */
    public static <T> void postRewardWelfare(Context context, WelfareRewardRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).postRewardWelfare(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).postRewardWelfare(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * The Volley method is named postKolReward while the Retrofit one is kolReward; both send the
     * AttributeBody.
     */
    public static <T> void kolReward(Context context, AttributeBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).postKolReward(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).kolReward(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * CreateOrder body as JSON. The order data in the reply is parsed by ResponseCallback with
     * typeToken.
     */
    public static <T> void createOrder(Context context, CreateOrder body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).createOrder(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).createOrder(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Receipt check that carries an order id in VerifyReceiptDataWithOrderId; verifyReceiptData
     * below takes the plain receipt body.
     */
    public static <T> void verifyReceiptDataWithOrderId(Context context, VerifyReceiptDataWithOrderId body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).verifyReceiptDataWithOrderId(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).verifyReceiptDataWithOrderId(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * VerifyReceiptData body as JSON with the default headers.
     */
    public static <T> void verifyReceiptData(Context context, VerifyReceiptData body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).verifyReceiptData(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).verifyReceiptData(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * CheckPstRequest body as JSON with the default headers.
     */
    public static <T> void checkPst(Context context, CheckPstRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).checkPst(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).checkPst(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * GetSdkConfig fields go out as query parameters.
     */
    public static <T> void getSdkConfig(Context context, GetSdkConfig body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getSdkConfig(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getSdkConfig(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * UpdateVersion fields go out as query parameters.
     */
    public static <T> void updateApp(Context context, UpdateVersion body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).updateApp(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).updateApp(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters.
     */
    public static <T> void getIpInfo(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getIpInfo(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getIpInfo(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters; postConsentModeSetting sends the
     * matching write as JSON.
     */
    public static <T> void getConsentModeData(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getConsentModeData(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getConsentModeData(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * ConsentModeRequest body as JSON with the default headers.
     */
    public static <T> void postConsentModeSetting(Context context, ConsentModeRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).postConsentModeSetting(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).postConsentModeSetting(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters.
     */
    public static <T> void getAnnouncement(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getAnnouncement(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getAnnouncement(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * GetAnnouncementDetail fields go out as query parameters.
     */
    public static <T> void getAnnouncementDetail(Context context, GetAnnouncementDetail body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getAnnouncementDetail(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getAnnouncementDetail(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * GetAnnouncementList fields go out as query parameters.
     */
    public static <T> void getAnnouncementList(Context context, GetAnnouncementList body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getAnnouncementList(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getAnnouncementList(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read: an empty body as query parameters.
     */
    public static <T> void getUnReadStatus(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getUnReadStatus(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, api(context).getUnReadStatus(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * ShareConfigData fields go out as query parameters.
     */
    public static <T> void getShareMessage(Context context, ShareConfigData body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getShareMessage(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getShareMessage(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * TranslateInfo goes as a JSON body, even though the call reads data.
     */
    public static <T> void getTranslateInfo(Context context, TranslateInfo body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).getTranslateInfo(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).getTranslateInfo(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * UploadAdjustId body as JSON on the api service; unlike log uploads, it does not use the
     * event service.
     */
    public static <T> void uploadAdjustId(Context context, UploadAdjustId body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).uploadAdjustId(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).uploadAdjustId(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * UploadAppsFlyerId body as JSON on the api service.
     */
    public static <T> void uploadAppsFlyerId(Context context, UploadAppsFlyerId body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).uploadAppsFlyerId(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).uploadAppsFlyerId(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * UploadFirebaseToken body as JSON on the api service.
     */
    public static <T> void uploadFirebaseToken(Context context, UploadFirebaseToken body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, ApiService.class).uploadFirebaseToken(context, body, callback, typeToken);
        } else {
            enqueue(context, api(context).uploadFirebaseToken(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * The first of the calls that use EventService on both branches rather than ApiService.
     */
    public static <T> void uploadLogs(Context context, UploadLogs body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).uploadLogs(context, body, callback, typeToken);
        } else {
            enqueue(context, event(context).uploadLogs(HeaderFactory.create(context), json(body)), callback, typeToken);
        }
    }

    /**
     * Uploads logs; ignoreAdvertisingId leaves the advertising id out when consent is configured.
     */
    public static <T> void uploadLogs(Context context, UploadLogs body, boolean ignoreAdvertisingId, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).uploadLogs(context, body, callback, typeToken);
        } else {
            // ignoreAdvertisingId is handed to HeaderFactory.create on this branch. The Volley
            // branch above sends the same request as the three-argument overload.
            enqueue(context, event(context).uploadLogs(HeaderFactory.create(context, ignoreAdvertisingId), json(body)), callback, typeToken);
        }
    }

    /**
     * The Retrofit endpoint is uploadHeartbeatLogs and the Volley one is uploadHbLogs; both get
     * the UploadLogs body.
     */
    public static <T> void uploadHeartbeatLogs(Context context, UploadLogs body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).uploadHbLogs(context, body, callback, typeToken);
        } else {
            // The only call that hands HeaderFactory a path string alongside the context.
            enqueue(context, event(context).uploadHeartbeatLogs(HeaderFactory.create(context, "/sdkhblog/v1/"), json(body)), callback, typeToken);
        }
    }

    /**
     * A no-argument read on the event service: an empty body as query parameters.
     */
    public static <T> void getEventConfigs(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).getEventConfigs(context, new UnionReqBody(), callback, typeToken);
        } else {
            enqueue(context, event(context).getEventConfigs(HeaderFactory.create(context), query(new UnionReqBody())), callback, typeToken);
        }
    }

    /**
     * PreReportRequest fields go out as query parameters on the event service.
     */
    public static <T> void getPreReportTask(Context context, PreReportRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).getPreReportTask(context, body, callback, typeToken);
        } else {
            enqueue(context, event(context).getPreReportTask(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }

    /**
     * A status update that still goes out as query parameters rather than a JSON body.
     */
    public static <T> void updateTaskStatus(Context context, TaskStatusRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        if (legacy()) {
            volley(context, EventService.class).updateTaskStatus(context, body, callback, typeToken);
        } else {
            enqueue(context, event(context).updateTaskStatus(HeaderFactory.create(context), query(body)), callback, typeToken);
        }
    }
}
