/*
 * Retrofit callback that turns a raw ResponseBody into Resp<T> using Gson and the given TypeToken,
 * and reports the outcome to a Dispatcher through DispatcherManager. Transport failures and
 * non-2xx responses go to onError. So do empty bodies and bodies that are not JSON objects. A
 * parsed envelope whose isSuccess is false goes to onFailure. On success it also attaches the raw
 * data and request JSON to the payload and persists data chosen by URL path. After login-type
 * calls it updates the device id and starts event and log tasks, all before onSuccess is called.
 */
package com.dalrevex.sdk.http.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.BaseResponse;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.utils.ConfigPersisted;
import com.dalrevex.sdk.http.utils.RetrofitUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<ResponseBody> {


    /**
     * One shared instance reported for every empty, unreadable, non-object or null-parsed body, so
     * receivers always see the same object and message.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Response Body is invalid");

    private final Context context;
    private final Dispatcher<T> callback;
    private final Gson gson;
    /**
     * Carries the full generic type Resp<T>, which Gson needs because T is erased at runtime.
     */
    private final TypeToken<Resp<T>> typeToken;

    public ResponseCallback(Context context, Dispatcher<T> callback,
                            TypeToken<Resp<T>> typeToken) {
        this.context = context;
        this.callback = callback;
        gson = new Gson();
        this.typeToken = typeToken;
    }

    /**
     * Returns the body text only for POST requests with a body, using the content-type charset or
     * the platform default; otherwise, or on any exception, returns "".
     */
    private String getRequestString(Call<ResponseBody> call){
        try {
            RequestBody requestBody = call.request().body();
            if(TextUtils.equals(call.request().method(),"POST") && requestBody != null){
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = Charset.defaultCharset();
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(Charset.defaultCharset());
                }
                if (charset != null) {
                    return buffer.readString(charset);
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Only a top-level JSON object passes: "[1]" or "abc" fails and is logged, and empty or null
     * text fails without logging.
     */
    private boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            Log.e("Union", "Bad Json : " + json);
            return false;
        }
    }


    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A null callback discards the result entirely.
        if (callback == null) {
            return;
        }

        // A timeout or unknown host on a host starting with "api" or "event" gets a fixed
        // user-facing message; every other failure carries the throwable's own message.
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
            if (call.request().url().host().startsWith("api") || call.request().url().host().startsWith("event")) {
                DispatcherManager.getInstance().onError(callback, new Exception("Network anomaly, please restart the game or contact customer service."));
            } else {
                DispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
            }
        } else {
            DispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Returning here also skips the failover reset below, so a request without a callback
        // never clears failoverUrls.
        if (callback == null) {
            return;
        }

        // Reset the API/event domain state when a request flagged in failoverUrls succeeds
        HttpUrl httpUrl = call.request().url();
        // This runs before the HTTP status is checked, so an error response for a flagged URL
        // still triggers the reset. Clearing failoverUrls makes it happen once per flag.
        if (httpUrl.host().startsWith("api") || httpUrl.host().startsWith("event")) {
            // Only a URL mapped to Boolean.TRUE triggers the reset; a missing entry or FALSE
            // leaves the state as is. These RetrofitUtils fields are static and shared by all
            // requests.
            if (RetrofitUtils.failoverUrls != null && RetrofitUtils.failoverUrls.get(httpUrl.toString()) != null && Boolean.TRUE.equals(RetrofitUtils.failoverUrls.get(httpUrl.toString()))) {
                RetrofitUtils.apiUrlIndex = 1;
                RetrofitUtils.apiMaps.remove(ApiService.class);
                RetrofitUtils.apiMaps.remove(EventService.class);
                RetrofitUtils.failoverUrls.clear();
                UnionHttpApi.changeApiDomain(context);
                UnionHttpApi.changeEventDomain(context);
            }
        }

        // Non-2xx responses go to the else branch, which builds an exception from the error body.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                DispatcherManager.getInstance().onError(callback, bodyIsNull);
            } else {
                String text = null;
                try {
                    // A body can be read only once; close runs whether or not reading fails, and
                    // an IOException leaves text null, reported below as bodyIsNull.
                    text = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    body.close();
                }

                if (TextUtils.isEmpty(text)) {
                    DispatcherManager.getInstance().onError(callback, bodyIsNull);
                    return;
                }

                String url = call.request().url().toString();
                if (!isGoodJson(text)) {
                    DispatcherManager.getInstance().onError(callback, bodyIsNull);
                    return;
                }

                Resp<T> resp;
                try {
                    // A Gson parsing exception is passed to onError as is, not replaced by
                    // bodyIsNull.
                    resp = gson.fromJson(text, typeToken.getType());
                } catch (Exception e){
                    DispatcherManager.getInstance().onError(callback, e);
                    return;
                }
                if (resp == null) {
                    DispatcherManager.getInstance().onError(callback, bodyIsNull);
                    return;
                }

                if (resp.isSuccess()) {

                    // Parses the text again to reach the raw "data" subtree; isGoodJson has
                    // already confirmed that the top level is an object.
                    JsonObject jsonObject = JsonParser.parseString(text).getAsJsonObject();
                    String requestStr = getRequestString(call);
                    // A BaseResponse payload gets the data JSON and request text through setters;
                    // a JsonObject payload gains "responseJson" and "requestJson" properties that
                    // the dispatcher will see; other payload types are left unchanged.
                    if(resp.getData() instanceof BaseResponse){
                        try{
                            if(jsonObject != null &&
                                    jsonObject.get("data") != null){
                                ((BaseResponse)resp.getData()).setResponseJson(jsonObject.get("data").toString());
                                ((BaseResponse)resp.getData()).setRequestJson(requestStr);
                            }
                        }catch (Exception e){
                            Logger.print("ResponseCallback - onResponse setJsonString fail");
                        }
                    }else if(resp.getData() instanceof JsonObject){
                        if(jsonObject != null){
                            try{
                                if(jsonObject.get("data") != null){
                                    ((JsonObject)resp.getData()).addProperty("responseJson", jsonObject.get("data").toString());
                                    ((JsonObject)resp.getData()).addProperty("requestJson", requestStr);
                                }
                            }catch (Exception e){
                                Logger.print("ResponseCallback - onResponse setJsonString fail");
                            }
                        }
                    }

                    // A logout response only triggers AuthManager.logout, skipping persistence and
                    // the login hooks.
                    if (url.contains("/api/v1/logOut")) {
                        AuthManager.logout(context);
                    } else {

                        // Adopt the device id returned by visitor login if it differs from the local one
                        if (url.contains("/api/v1/visitorLogin")) {
                            try {
                                // Round-trips the payload through Gson so its fields can be read
                                // as a UnionUser whatever T is; any failure is only logged and
                                // does not affect the reported result.
                                String jsonFormatString = gson.toJson(resp.getData());
                                UnionUser unionUser = gson.fromJson(jsonFormatString, UnionUser.class);
                                if (unionUser != null && !TextUtils.isEmpty(unionUser.getDeviceId())
                                        && !TextUtils.equals(unionUser.getDeviceId(), Device.get(Device.Info.DEVICE_ID))) {
                                    Device.setDeviceId(context, unionUser.getDeviceId());
                                }
                            }catch (Exception e){
                                Logger.print("ResponseCallback - onResponse", e.toString());
                            }
                        }

                        // "api/v1/config" may appear anywhere in the URL, but "api/v1/userAccount"
                        // must end it; every other successful URL, login or not, goes to
                        // persistedUnionUser.
                        if (url.contains("api/v1/config")) {
                            ConfigPersisted.persisted(resp.getData());
                        } else if (url.endsWith("api/v1/userAccount")) {
                            AuthManager.persistedUnionUserInfo(context, url, resp.getData());
                        } else {
                            AuthManager.persistedUnionUser(context, url, resp.getData());
                        }

                        if (url.contains("/api/v1/tokenRefresh") || url.contains("/api/v1/visitorLogin") ||
                                url.contains("/api/v1/third/login") || url.contains("/api/v1/socialiteLogin") ||
                                url.contains("/api/v1/login")|| url.contains("/api/v1/partnerLogin") || url.contains("/api/v1/wamLogin")) {
                            // The event poll runs only when newTrackEventEnable is true; the log
                            // calls below run regardless.
                            if (SDKEventManager.getInstance().newTrackEventEnable()) {
                                SDKEventManager.getInstance().pollTask(context, "", "");
                            }
                            if (url.contains("/api/v1/third/login")) {
                                // new_bind为true && request_type等于goat
                                if (jsonObject != null) {
                                    try {
                                        JsonObject data = jsonObject.getAsJsonObject("data");
                                        // Missing or mistyped new_bind or request_type throws
                                        // here, and the catch falls back to
                                        // cleanRoleAndStartSkipHb, the same as the "not goat"
                                        // case.
                                        if (data.get("new_bind").getAsBoolean() && TextUtils.equals(data.get("request_type").getAsString(), "goat")) {
                                            LogManager.getInstance().startOrSkipUploadHbLogs(context);
                                        } else {
                                            LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                                        }
                                    }catch (Exception e) {
                                        LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                                    }
                                }
                            } else {
                                Logger.print("ResponseCallback - onResponse", "5");
                                LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                            }
                        }
                    }
                    // Reached only after persistence and the login hooks, with the payload
                    // possibly carrying the attached JSON.
                    DispatcherManager.getInstance().onSuccess(callback, resp.getMessage(), resp.getData());
                } else {
                    // The envelope's own error code and message are forwarded, e.g. to
                    // DispatcherWithLoading, which may toast the message.
                    DispatcherManager.getInstance().onFailure(callback, resp.getErrCode(), resp.getMessage());
                }
            }
        } else {
            Exception exception;
            // The error body text becomes the exception message, e.g. a 500 whose body is a JSON
            // error yields that JSON; if reading fails or there is no body, the HTTP reason phrase
            // is used.
            if (response.errorBody() != null) {
                String text;
                try {
                    text = response.errorBody().string();
                } catch (IOException e) {
                    text = response.message();
                }
                exception = new Exception(text);
            } else {
                exception = new Exception(response.message());
            }
            DispatcherManager.getInstance().onError(callback, exception);
        }
    }
}
