/*
 * Handles Facebook login and the Graph API lookups that build on it. login registers a result
 * callback on one lazily created CallbackManager and starts a read-permission login; the result
 * reaches that callback only when the host forwards activity results to onActivityResult. On
 * success the user's profile is fetched, and the token and profile fields go back in a JsonObject.
 * requestBusinessId and requestBusinessToken read the current access token, so they depend on an
 * earlier login. All results arrive asynchronously through the two callback interfaces.
 */
package com.dalrevex.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSignIn {

    private static final String TAG = "plugin-facebook";

    /**
     * Shared by login, which registers callbacks on it, and by onActivityResult, which feeds it
     * results; both reach it through getCallbackManager.
     */
    private CallbackManager callbackManager;

    private FacebookSignIn() {

    }

    private static volatile FacebookSignIn instance;

    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public static FacebookSignIn getInstance() {
        if (instance == null) {
            instance = new FacebookSignIn();
        }
        return instance;
    }

    /**
     * The app id is applied only when the SDK is not yet initialized. Otherwise the id the SDK
     * already holds is used.
     */
    public void login(Activity activity, final String appId, final SignInCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
        }
        // Clears any current session first, so every call goes through a fresh login instead of
        // reusing a cached token.
        LoginManager.getInstance().logOut();
        // A new callback is registered on the shared manager each time login is called.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final JsonObject jsonObject = new JsonObject();
                final AccessToken accessToken = loginResult.getAccessToken();
                final String openId = accessToken.getUserId();
                Bundle params = new Bundle();
                String fields = "id,name,email,gender,picture";
                params.putString("fields", fields);
                GraphRequest userRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the profile request failed. Success is still
                        // reported, with the user id and an empty JsonObject, so the caller then
                        // gets no token.
                        if (object != null) {
                            String nickname = object.optString("name", "");
                            String email = object.optString("email", "");
                            String avatar = "";

                            JSONObject picJson = object.optJSONObject("picture");
                            if (picJson != null) {
                                JSONObject data = picJson.optJSONObject("data");
                                if (data != null) {
                                    // The avatar comes from picture.data.url and stays "" when any
                                    // level of it is missing.
                                    avatar = data.optString("url");
                                }
                            }

                            jsonObject.addProperty("token", accessToken.getToken());
                            jsonObject.addProperty("nick", nickname);
                            jsonObject.addProperty("avatar", avatar);
                            jsonObject.addProperty("email", email);

                            callback.onSuccess(openId, jsonObject);
                        } else {
                            callback.onSuccess(openId, jsonObject);
                        }
                    }
                });
                userRequest.setParameters(params);
                userRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                callback.onFailure("Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
        // NATIVE_WITH_FALLBACK tries the installed Facebook app first and falls back to the web
        // dialog; only public_profile and email are asked for.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).logInWithReadPermissions(
                activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for up to 300 business-scoped ids and reads only that first page of the response. A
     * missing access token gives onFailure, while an empty data array gives onSuccess with "".
     */
    public void requestBusinessId(final Activity activity, final FetchAppsCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle params = new Bundle();
        params.putString("limit", "300");
        if (accessToken != null) {
            new GraphRequest(accessToken, "/me/ids_for_business", params, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d(TAG, "requestBusinessId:" + response.toString());
                    try {
                        if (response.getError() == null) {
                            // Each entry of "data" holds an "id" and an "app" object with its own "id";
                            // they are joined as "id_appId" and separated by commas.
                            JSONObject json = response.getJSONObject();
                            JSONArray data = json.optJSONArray("data");
                            if (data != null && data.length() != 0) {
                                StringBuilder businessIds = new StringBuilder();
                                for (int i = 0; i < data.length(); i++) {
                                    // A data element that is not an object makes entry null. The
                                    // exception that follows is caught below and reported through
                                    // onFailure.
                                    JSONObject entry = data.optJSONObject(i);
                                    String id = entry.optString("id", "");
                                    if (TextUtils.isEmpty(id)) {
                                        continue;
                                    }
                                    String appId = (entry.optJSONObject("app") == null) ? "" : entry.optJSONObject("app").optString("id", "");
                                    if (TextUtils.isEmpty(appId)) {
                                        continue;
                                    }
                                    // Example: entries {"id":"11","app":{"id":"22"}} and
                                    // {"id":"33","app":{"id":"44"}} build "11_22,33_44,", and the
                                    // trailing comma is cut off afterwards to give "11_22,33_44".
                                    businessIds.append(id + "_" + appId + ",");
                                }
                                // No usable entry gives "", as an empty data array does.
                                String result = businessIds.length() == 0 ? "" : businessIds.substring(0, businessIds.lastIndexOf(","));
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            } else {
                                if (callback != null) {
                                    Log.w(TAG, "requestBusinessId is empty");
                                    Log.w(TAG, "检查FB后台配置：商务管理分组");
                                    callback.onSuccess("");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("Request Business failure");
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure("Request Business exception");
                        }
                    }
                }
            }).executeAsync();
        } else {
            if (callback != null) {
                callback.onFailure("Facebook Access Token is empty");
            }
        }
    }

    /**
     * Adds "businessToken" to the caller's own jsonObject and then always reports success,
     * including when there is no token and when the Graph request fails; in those cases the key is
     * missing. A response without the field sets it to "".
     */
    public void requestBusinessToken(final Activity activity, final String openId, final JsonObject jsonObject, final SignInCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    Log.d(TAG, "token_for_business:" + response.toString());
                    // Reads the body from the response, not from the object parameter. A failed
                    // request gives a null body, and the property is then not added.
                    JSONObject json = response.getJSONObject();
                    if (json != null) {
                        String businessToken = json.optString("token_for_business", "");
                        jsonObject.addProperty("businessToken", businessToken);
                    }
                    if (callback != null) {
                        callback.onSuccess(openId, jsonObject);
                    }
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // 没有 Token
            if (callback != null) {
                callback.onSuccess(openId, jsonObject);
            }
        }
    }

    /**
     * onSuccess receives comma-joined "id_appId" pairs, or "" when there are none to report.
     */
    public interface FetchAppsCallback {

        void onSuccess(String businessIds);

        void onFailure(String message);
    }

    /**
     * onSuccess receives the Facebook user id and a JsonObject holding token, nick, avatar and
     * email after login, plus businessToken after requestBusinessToken.
     */
    public interface SignInCallback {

        void onSuccess(String openId, JsonObject jsonObject);

        void onFailure(String message);

    }
}
