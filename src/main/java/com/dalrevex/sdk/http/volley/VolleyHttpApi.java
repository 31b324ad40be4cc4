/*
 * Sends JSON requests through one Volley queue to a base URL plus an endpoint path, and reports
 * each outcome to the caller's Dispatcher through DispatcherManager. Each endpoint method fixes a
 * path and an HTTP method and goes through obtainGetRequest or obtainPostRequest to obtainRequest.
 * For non-POST methods the body becomes a query string; for POST it is handed to
 * VolleyJsonRequest. A successful reply is parsed into Resp<T> with the caller's TypeToken, and
 * auth, config or user data is persisted by path before onSuccess. When a timeout or unresolved
 * host hits an api or event host, the mutable url field moves to a backup domain from VolleyUtils
 * and the request is sent again once.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.PreReportRequest;
import com.dalrevex.sdk.http.request.TaskStatusRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.utils.ConfigPersisted;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHttpApi {

    /**
     * One shared instance is passed to onError for an empty reply, a null parse result and any
     * exception thrown in the success listener, so callers can't tell those cases apart by the
     * exception alone.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Body is NULL");
    /**
     * Not final: failover in the error listener rewrites it, so every later call on this instance,
     * not only the retried one, goes to the switched host.
     */
    private String url;
    private final Gson gson;
    /**
     * Created lazily by getRequestQueue; init only forces that creation early.
     */
    private RequestQueue requestQueue;
    /**
     * 0 while on the primary domain, 1 after one failover retry has been issued; it is reset to 0
     * when the backup also fails.
     */
    private int backupIndex = 0;

    public VolleyHttpApi(String baseUrl) {
        this.url = baseUrl;
        this.gson = new Gson();
    }

    /**
     * Calling this is optional, since the first addToRequestQueue creates the queue anyway.
     */
    void init(Context context) {
        this.requestQueue = getRequestQueue(context);
    }

    /**
     * Adding to the queue only enqueues; the listeners built in obtainRequest run later, once
     * Volley delivers the result.
     */
    private <T> void addToRequestQueue(Context context, Request<T> req) {
        getRequestQueue(context).add(req);
    }

    /**
     * Only the Context of the first call is used to build the queue; Contexts passed later are
     * ignored once it exists.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context);
        }
        return this.requestQueue;
    }

    /**
     * Every method other than POST, not only GET, gets the body as query parameters. Example:
     * params {a="1 2", b="x"} on ".../ipInfo" give ".../ipInfo?a=1+2&b=x", because URLEncoder
     * encodes a space as '+'. Keys are appended unencoded, and parameter order follows the map's
     * iteration order.
     */
    private String makeUrl(String url, int method, UnionReqBody body) {
        if (method == Request.Method.POST) {
            return url;
        }
        String json = GsonUtils.toJson(body);
        Map<String, String> params = GsonUtils.string2Map(json);
        // A null or empty map returns the url with no '?' added.
        if (null == params || params.size() == 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this branch is not reached in
                // practice.
                e.printStackTrace();
            }
        }
        // Drops the trailing '&' left by the last entry. The map is non-empty here, so at least
        // one '&' was added.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Sends one request to url + path and reports through DispatcherManager. It calls
     * onSuccess with the parsed data, onFailure with the server's error code and message when Resp
     * is not successful, or onError for transport and parse problems.
     */
    public <T> void obtainRequest(final Context context, String path, final int method, final UnionReqBody body, final Dispatcher<T> callback, final TypeToken<Resp<T>> typeToken) {

        // path is appended to url with no separator added. url is read at call time, so a
        // host switched by failover applies to this request and to retries.
        final String logUrl = url + path;
        // urlString carries the query string and is what gets requested and matched below; logUrl
        // has no query, so parameters stay out of the log lines.
        final String urlString = makeUrl(logUrl, method, body);
        // Every method other than GET is logged as POST.
        Log.i("OkHttp", "Request " + (method == Request.Method.GET ? "GET" : "POST") + " URL : " + logUrl);

        // The same context, body, callback and typeToken are captured by both listeners so the
        // error path can re-enter obtainRequest with them.
        VolleyJsonRequest volleyRequest = new VolleyJsonRequest(
                context,
                urlString,
                method,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Reads the url field when the reply arrives, not the value used to
                            // build this request, so a failover done by another request in the
                            // meantime is what gets checked.
                            if (url.startsWith("https://api") || url.startsWith("https://event")) {
                                String postfix = url.substring(url.indexOf(".") + 1);
                                if (VolleyUtils.apiUrlArray != null) {
                                    // Gives -1 when the postfix is not a listed domain, and the
                                    // guard below then skips the switch.
                                    int currentIndex = VolleyUtils.apiUrlArray.indexOf(postfix);
                                    // 当前域名与记录的域名不一致时，重新切换域名
                                    if (currentIndex >= 0 && currentIndex != VolleyUtils.apiUrlIndex) {
                                        // The first reply from a host other than the recorded one
                                        // commits the switch. The index becomes 1, the slot the
                                        // failover path moves to; the cached service entries and
                                        // failoverUrls are dropped, and both domains are changed
                                        // through UnionHttpApi.
                                        VolleyUtils.apiUrlIndex = 1;
                                        VolleyUtils.apiMaps.remove(ApiService.class);
                                        VolleyUtils.apiMaps.remove(EventService.class);
                                        VolleyUtils.failoverUrls.clear();
                                        UnionHttpApi.changeApiDomain(context);
                                        UnionHttpApi.changeEventDomain(context);
                                    }
                                }
                            }
                            // A null jsonObject throws here and is caught below, ending in
                            // onError.
                            String json = jsonObject.toString();
                            Log.i("OkHttp", "Response OK [" + logUrl + "]");
                            if (TextUtils.isEmpty(json)) {
                                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                                return;
                            }
                            // Malformed JSON or a shape that doesn't fit typeToken throws from
                            // Gson and lands in the catch, so it is reported as an error and not
                            // as a failure.
                            Resp<T> response = gson.fromJson(json, typeToken.getType());
                            if (null == response) {
                                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                                return;
                            }
                            // A reply the server marks as unsuccessful gets its own error code and
                            // message, and nothing below is persisted for it.
                            if (!response.isSuccess()) {
                                DispatcherManager.getInstance().onFailure(callback, response.getErrCode(), response.getMessage());
                                return;
                            }
                            // The checks run against urlString in this order, and the first match
                            // wins. For GET, urlString includes the query string, so the contains
                            // checks also see the parameter text.
                            if (urlString.contains("/api/v1/logOut")) {
                                AuthManager.logout(context);
                            } else if (urlString.contains("api/v1/config")) {
                                // Reached by getSdkConfig, whose path "/api/v1/config" contains
                                // this text.
                                ConfigPersisted.persisted(response.getData());
                            } else if (urlString.endsWith("api/v1/userAccount")) {
                                AuthManager.persistedUnionUserInfo(context, urlString, response.getData());
                            } else {
                                // Every endpoint not matched above, including reads such as ad
                                // positions or announcements, passes its data here along with
                                // urlString.
                                AuthManager.persistedUnionUser(context, urlString, response.getData());
                            }
                            // Runs after the persistence call above returns, and inside the try,
                            // so an exception thrown from here is also followed by onError.
                            DispatcherManager.getInstance().onSuccess(callback, response.getMessage(), response.getData());
                        } catch (Exception e) {
                            // Any failure above, including the domain switch and persistence, is
                            // reported through the shared bodyIsNull.
                            e.printStackTrace();
                            DispatcherManager.getInstance().onError(callback, bodyIsNull);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage;
                        String serverBody = "";

                        // Classes are compared exactly, not with instanceof, so ClientError, a
                        // ServerError subclass in Volley, gets its own branch. Any other subclass
                        // falls through to "unexpected error".
                        Class<?> errorClass = error.getClass();

                        if (errorClass.equals(AuthFailureError.class)) {
                            errorMessage = "Authentication failure when performing a Request.";
                        } else if (errorClass.equals(NetworkError.class)) {
                            errorMessage = "Network error";
                        } else if (errorClass.equals(TimeoutError.class) || errorClass.equals(NoConnectionError.class)) {
                            errorMessage = errorClass.equals(TimeoutError.class) ? "Connection or the socket timed out."
                                    : "No connection could be established.";
                            // 域名无法解析或超时时，切换到备用域名重试
                            if (error.getCause() instanceof UnknownHostException || error.getCause() instanceof SocketTimeoutException) {
                                if (VolleyUtils.apiUrlArray != null && VolleyUtils.apiUrlArray.size() > 0) {
                                    // Failover is tried only while the recorded index is still 0,
                                    // a second domain exists, and the current url is an api or
                                    // event host.
                                    if (VolleyUtils.apiUrlIndex == 0 && VolleyUtils.apiUrlIndex + 1 < VolleyUtils.apiUrlArray.size() && (url.startsWith("https://api") || url.startsWith("https://event"))) {
                                        String[] hostParts = url.split("\\.");
                                        if (hostParts.length > 0) {
                                            // backupIndex toggles between 0 and 1 on this instance
                                            // and is shared by every request in flight. The first
                                            // failure moves url to the backup and re-sends the
                                            // same request with the same callback, which hears
                                            // nothing until the retry finishes. A failure while
                                            // already on the backup moves url back to entry 0 and
                                            // reports the error, so each request gets at most one
                                            // retry.
                                            if (backupIndex == 0) {
                                                backupIndex = VolleyUtils.apiUrlIndex + 1;
                                                url = String.format("%s." + VolleyUtils.apiUrlArray.get(backupIndex), hostParts[0]);
                                                // Re-entry rebuilds urlString from the new url and
                                                // enqueues a fresh request; this error is never
                                                // reported to the callback.
                                                obtainRequest(context, path, method, body, callback, typeToken);
                                                return;
                                            } else {
                                                backupIndex = 0;
                                                url = String.format("%s." + VolleyUtils.apiUrlArray.get(backupIndex), hostParts[0]);
                                            }
                                        }
                                    }
                                }
                                // Replaces the timeout or no-connection text whenever the cause
                                // matched, whether or not failover was attempted; the retry branch
                                // has already returned.
                                errorMessage = "Network anomaly, please restart the game or contact customer service.";
                            }
                        } else if (errorClass.equals(ParseError.class)) {
                            errorMessage = "Server's response could not be parsed.";
                        } else if (errorClass.equals(ClientError.class)) {
                            errorMessage = "Server responded with an error response indicating that the client has erred.";
                        } else if (errorClass.equals(ServerError.class)) {
                            errorMessage = "Server responded with an error response.";
                            // The cast holds because the class was matched exactly above.
                            ServerError serverError = (ServerError) error;
                            if (serverError.networkResponse != null && serverError.networkResponse.data != null) {
                                try {
                                    // Decoded with the platform default charset. The body is only
                                    // logged and never reaches the callback.
                                    serverBody = new String(serverError.networkResponse.data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            errorMessage = "unexpected error";
                        }
                        // The log shows the server body when one was read, otherwise the chosen
                        // message.
                        if (TextUtils.isEmpty(serverBody)) {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + errorMessage);
                        } else {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + serverBody);
                        }
                        Logger.print("VolleyHttpApi - onErrorResponse", errorMessage);
                        // Every error path ends here with a new Exception holding only the
                        // message, apart from the retry branch, which returned earlier.
                        DispatcherManager.getInstance().onError(callback, new Exception(errorMessage));
                    }
                });
        // Nothing is sent until this enqueue; both listeners fire later from the queue.
        addToRequestQueue(context, volleyRequest);
    }

    /**
     * Fixes GET, so the body becomes the query string via makeUrl.
     */
    public <T> void obtainGetRequest(Context context, String path, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainRequest(context, path, Request.Method.GET, body, callback, typeToken);
    }

    /**
     * Fixes POST, so makeUrl leaves the url alone and the body goes to VolleyJsonRequest.
     */
    public <T> void obtainPostRequest(Context context, String path, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainRequest(context, path, Request.Method.POST, body, callback, typeToken);
    }

    public <T> void bindWithUsernameAndPwd(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Same path and method as onlyBindThird, so the two calls send identical requests for the
        // same body.
        obtainPostRequest(context, "/api/v1/binding", body, callback, typeToken);
    }

    public <T> void changePassword(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/changePassword", body, callback, typeToken);
    }

    public <T> void checkPst(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/checkPst", body, callback, typeToken);
    }

    public <T> void createOrder(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/order", body, callback, typeToken);
    }

    public <T> void forgotPassword(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/resetPassword", body, callback, typeToken);
    }

    /**
     * 获取imUserSig
     */
    public <T> void generateImUserSig(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Falls to the persistedUnionUser branch on success, like every path not matched
        // specially.
        obtainGetRequest(context, "/im/api/v1/genUserSig", body, callback, typeToken);
    }

    // 获取广告位
    public <T> void getAdPosition(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/ad/positions", body, callback, typeToken);
    }

    // 用户公告
    public <T> void getAnnouncement(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/loadPost/client", body, callback, typeToken);
    }

    /**
     * 获取公告详情
     */
    public <T> void getAnnouncementDetail(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/fe/notification/getDetail", body, callback, typeToken);
    }

    /**
     * 获取公告列表
     */
    public <T> void getAnnouncementList(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/fe/notification/getList", body, callback, typeToken);
    }

    /**
     * 获取头像列表
     */
    public <T> void getAvatarList(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Ends in "/avatars", so endsWith("api/v1/userAccount") is false and the
        // persistedUnionUser branch handles it.
        obtainGetRequest(context, "/api/v1/userAccount/avatars", body, callback, typeToken);
    }

    /**
     * 是否允许注销账号
     */
    public <T> void getCanDeleteAccount(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/canDeleteAccount", body, callback, typeToken);
    }

    /**
     * 获取用户的同意模式数据
     */
    public <T> void getConsentModeData(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pf/v1/privacy/verifyEUAddress", body, callback, typeToken);
    }

    public <T> void getEventConfigs(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Despite "config" in the path, "/event/v1/configs" doesn't contain "api/v1/config", so
        // ConfigPersisted is not called.
        obtainGetRequest(context, "/event/v1/configs", body, callback, typeToken);
    }

    /**
     * 获取是否有新消息
     */
    public <T> void getHasMessage(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // A read sent as POST, so its body goes in the request and not in the query.
        obtainPostRequest(context, "/user/v1/userAccount/hasMessage", body, callback, typeToken);
    }

    public <T> void getIpInfo(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/ipInfo", body, callback, typeToken);
    }

    /**
     * 获取消息详情
     */
    public <T> void getMessageDetails(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Also POST, under the same "/user/v1/userAccount" prefix as the two calls around it.
        obtainPostRequest(context, "/user/v1/userAccount/message", body, callback, typeToken);
    }

    /**
     * 获取消息列表
     */
    public <T> void getMessageList(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // POST; its path contains "userAccount" but doesn't end with "api/v1/userAccount", so it
        // goes to the persistedUnionUser branch.
        obtainPostRequest(context, "/user/v1/userAccount/messages", body, callback, typeToken);
    }

    public <T> void getPST(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pay/v1/pst", body, callback, typeToken);
    }

    public <T> void getPlayingGameList(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/userAccount/gameList", body, callback, typeToken);
    }

    /**
     * 获取预上报任务
     */
    public <T> void getPreReportTask(Context context, PreReportRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // PreReportRequest is accepted where UnionReqBody is expected, so it must be a subtype;
        // its fields become the query string.
        obtainGetRequest(context, "/event/v1/prepareReportTask", body, callback, typeToken);
    }

    public <T> void getSdkConfig(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // The only caller whose path matches the ConfigPersisted branch.
        obtainGetRequest(context, "/api/v1/config", body, callback, typeToken);
    }

    public <T> void getSdkSwitch(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/sdkSwitch", body, callback, typeToken);
    }

    public <T> void getShareMessage(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pf/v1/shareConfig", body, callback, typeToken);
    }

    /**
     * 文本翻译
     */
    public <T> void getTranslateInfo(Context context, TranslateInfo body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // TranslateInfo is sent as a POST body, so it must also be a UnionReqBody subtype.
        obtainPostRequest(context, "/pf/v1/translate", body, callback, typeToken);
    }

    /**
     * 获取用户是否有未读消息
     */
    public <T> void getUnReadStatus(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/customerComment/getUnread", body, callback, typeToken);
    }

    public <T> void getUserInfo(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Reaches persistedUnionUserInfo only when the body yields no query parameters; otherwise
        // endsWith fails and persistedUnionUser is called.
        obtainGetRequest(context, "/api/v1/userAccount", body, callback, typeToken);
    }

    public <T> void getWelfareLevelList(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/userAccount/levelInfo", body, callback, typeToken);
    }

    public <T> void isNewUser(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/isNewUser", body, callback, typeToken);
    }

    public <T> void loginByPartner(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/partnerLogin", body, callback, typeToken);
    }

    public <T> void loginByUsernameAndPwd(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/login", body, callback, typeToken);
    }

    public <T> void loginByWam(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/wamLogin", body, callback, typeToken);
    }

    public <T> void logout(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // The only path matching the AuthManager.logout branch, which runs on success before
        // onSuccess.
        obtainPostRequest(context, "/api/v1/logOut", body, callback, typeToken);
    }

    public <T> void onlyBindThird(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Duplicates bindWithUsernameAndPwd's path and method.
        obtainPostRequest(context, "/api/v1/binding", body, callback, typeToken);
    }

    public <T> void onlyLoginByThird(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/socialiteLogin", body, callback, typeToken);
    }

    public <T> void postCheckBind(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/checkBind", body, callback, typeToken);
    }

    /**
     * 提交同意模式设置
     */
    public <T> void postConsentModeSetting(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/pf/v1/privacy/verifySetting", body, callback, typeToken);
    }

    /**
     * 申请注销账号
     */
    public <T> void postDeleteAccount(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/deleteAccount", body, callback, typeToken);
    }

    public <T> void postKolReward(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/pf/v1/kolReward", body, callback, typeToken);
    }

    public <T> void postRewardWelfare(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userAccount/earnReward", body, callback, typeToken);
    }

    public <T> void reportAdBehaviour(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/ad/report", body, callback, typeToken);
    }

    /**
     * 上传打开通知上报
     */
    public <T> void reportOpenNotification(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/tpApi/openMessages", body, callback, typeToken);
    }

    /**
     * 此接口用于发送邮件验证码
     */
    public <T> void sendCaptchaToEmail(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/sendEmail", body, callback, typeToken);
    }

    public <T> void setCloudCustomData(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userInfo", body, callback, typeToken);
    }

    public <T> void signInWithAccessToken(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // POST to "/api/v1/tokenRefresh"; on success its data goes to persistedUnionUser with this
        // urlString.
        obtainPostRequest(context, "/api/v1/tokenRefresh", body, callback, typeToken);
    }

    public <T> void signInWithBindThird(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/third/login", body, callback, typeToken);
    }

    public <T> void signInWithVisitorId(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/visitorLogin", body, callback, typeToken);
    }

    /**
     * 检测是否更新版本
     */
    public <T> void updateApp(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/updateApp", body, callback, typeToken);
    }

    /**
     * 更新任务状态
     */
    public <T> void updateTaskStatus(Context context, TaskStatusRequest body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // TaskStatusRequest becomes the query string of a GET, like the pre-report task call.
        obtainGetRequest(context, "/event/v1/updateTaskStatus", body, callback, typeToken);
    }

    /**
     * 更新用户信息
     */
    public <T> void updateUserInfo(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // POST leaves urlString ending in "api/v1/userAccount", so success always goes to
        // persistedUnionUserInfo.
        obtainPostRequest(context, "/api/v1/userAccount", body, callback, typeToken);
    }

    /**
     * 上传adjust的id
     */
    public <T> void uploadAdjustId(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/adjust/upload", body, callback, typeToken);
    }

    /**
     * 上传appsFlyer的id
     */
    public <T> void uploadAppsFlyerId(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/appsflyer/upload", body, callback, typeToken);
    }

    /**
     * 上传firebase的push_token
     */
    public <T> void uploadFirebaseToken(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/firebase/upload", body, callback, typeToken);
    }

    public <T> void uploadHbLogs(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // The path ends with '/', so the final URL is the base url plus "/sdkhblog/v1/".
        obtainPostRequest(context, "/sdkhblog/v1/", body, callback, typeToken);
    }

    public <T> void uploadLogs(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Same trailing-slash form as uploadHbLogs, under "/sdklog/v1/".
        obtainPostRequest(context, "/sdklog/v1/", body, callback, typeToken);
    }

    public <T> void uploadRoleInfo(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userRole", body, callback, typeToken);
    }

    public <T> void verifyPreRegisterReceiptData(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/preVerify", body, callback, typeToken);
    }

    public <T> void verifyReceiptData(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Shares path and method with verifyReceiptDataWithOrderId.
        obtainPostRequest(context, "/api/v1/verify", body, callback, typeToken);
    }

    public <T> void verifyReceiptDataWithOrderId(Context context, UnionReqBody body, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        // Identical request to verifyReceiptData; only the body the caller supplies differs.
        obtainPostRequest(context, "/api/v1/verify", body, callback, typeToken);
    }
}
