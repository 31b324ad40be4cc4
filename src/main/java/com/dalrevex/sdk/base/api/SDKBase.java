/*
 * Bridges a native game layer to the account, payment, ad, analytics and web-view services of the
 * SDK. The native side calls doApi with an API name and a JSON string. doApi builds typed
 * arguments, calls the matching SDKApi or UserCenterApi method, and each result returns through
 * doCallback to the native callBack as a serialized Resp. initSDK must run first: it starts device
 * info, HTTP, config storage, plugins and lifecycle forwarding, and it sets isInit, which signIn
 * checks. Most user-facing methods share one ClickLocker keyed by method name and read
 * ConfigStorage.getCfg() and AuthManager's current user, either of which may be missing.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginAdmob;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.EUStorage;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.OnlyBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.ThirdSignInRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.utils.netdiagnosis.NetDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.UserCenterApi;
import com.dalrevex.sdk.ucenter.widget.UnionPrivacyPolicyDialog;
import com.dalrevex.sdk.ucenter.widget.UnionUpdateAppDialog;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SDKBase extends QuickLogin implements SDKApi, UserCenterApi {
    /**
     * Shared throttle for user-triggered calls, built with 800L; each method passes its own key to
     * allowClick. When allowClick returns false the method returns at once and never calls its
     * Dispatcher, so a caller waiting for a result gets nothing.
     */
    protected final ClickLocker locker = new ClickLocker(800L);

    /**
     * Set to false when initSDK starts and to true only in initSDK's success callback. signIn
     * refuses to run while it is false, and getSdkInfo reports it as "1" or "0" under
     * "sdk_init_status". It is a plain public field with no synchronization.
     */
    public boolean isInit;

    /**
     * Implemented in the union-sdk native library loaded below; doCallback is the only caller
     * shown and never passes it null strings.
     */
    public static native void callBack(String api, int code, String msg, String data);

    static {
        // Loading failures are logged and swallowed, including Errors such as
        // UnsatisfiedLinkError, so the class still loads; a later call to the native callBack
        // would then fail with UnsatisfiedLinkError at that point.
        try {
            System.loadLibrary("union-sdk");
        } catch (Exception e) {
            Logger.print("SDKBase - static System.loadLibrary exception", e);
        } catch (Error e) {
            Logger.print("SDKBase - static System.loadLibrary error", e);
        }
    }

    /**
     * Adapts a typed Dispatcher result to the native channel for one API name. Success reports
     * code 0, failure keeps the code it was given, and an exception reports -1 with its message.
     * The same values are also serialized as a Resp in the data argument. For example,
     * onFailure(101, "expired") becomes doCallback(api, 101, "expired", json of Resp(101,
     * "expired", null)).
     */
    private <T> DispatcherCallback<T> doApiCallback(final String api) {
        return new DispatcherCallback<T>() {

            @Override
            public void onSuccess(String msg, T data) {
                doCallback(api, 0, msg, GsonUtils.toJson(new Resp<>(0, msg, data)));
            }

            @Override
            public void onFailure(int code, String msg) {
                doCallback(api, code, msg, GsonUtils.toJson(new Resp<>(code, msg, null)));
            }

            @Override
            public void onError(Exception e) {
                doCallback(api, -1, e.getMessage(), GsonUtils.toJson(new Resp<>(-1, e.getMessage(), null)));
            }
        };
    }

    /**
     * Public and static so listeners and other classes can reach the native side without an
     * instance. TextUtils.isEmpty is true for null as well as "", so null msg or data is turned
     * into "" before the JNI call. The native code therefore always receives non-null strings.
     */
    public static void doCallback(String api, int code, String msg, String data) {
        if (TextUtils.isEmpty(msg))
            msg = "";
        if (TextUtils.isEmpty(data))
            data = "";
        // data may echo the request, passwords included, so it is not logged.
        Logger.print("UnionCpp - doCallback", api, code, msg);
        SDKBase.callBack(api, code, msg, data);
    }

    /**
     * Wraps a single key/value pair as the data of a code-0 Resp with an empty message. For
     * example, ("deviceId", "abc") serializes Resp(0, "", {"deviceId":"abc"}). Any exception
     * yields "", which doCallback forwards as empty data while still reporting code 0.
     */
    private String generateJson(String key, String values) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(key, values);
            return GsonUtils.toJson(new Resp<>(0, "", jsonObject));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Boolean overload, used by getWebOpenStatus so the flag is serialized as a JSON boolean
     * rather than the text "true".
     */
    private String generateJson(String key, boolean values) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(key, values);
            return GsonUtils.toJson(new Resp<>(0, "", jsonObject));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns ad playback events into native callbacks that all share the same API name. One showAd
     * can therefore reach the native side several times: start, click, reward, end or close. A
     * "callBackType" field added to each Resp tells them apart. Failure uses code -1 with the
     * failure text as both message and data, and reward carries its string in data.
     */
    private AdListener getAdListener(final String api) {
        return new AdListener() {
            @Override
            public void onAdPlayStart() {
                try {
                    // Gson output is re-parsed with org.json so an extra top-level key can be
                    // added without changing the Resp class.
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayStart");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    // If building the JSON fails, the native side still receives the event as code
                    // -1 with the exception message and empty data.
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayEnd() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayEnd");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayFailed(String s) {
                try {
                    // Failure events carry -1 in both the Resp code and the callback code, so
                    // native code can detect them without reading callBackType.
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(-1, "", s)));
                    jsonObject.put("callBackType", "onAdPlayFailed");
                    doCallback(api, -1, s, jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayClicked() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayClicked");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayReward(String s) {
                try {
                    // The reward string is passed through untouched as Resp data; this method does
                    // not interpret it.
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", s)));
                    jsonObject.put("callBackType", "onAdPlayReward");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayClose() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayClose");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * Load-lifecycle counterpart of getAdListener, again tagged with "callBackType". Load start
     * sends "" as data rather than null. Load failure reports -1 with the reason. Load success
     * carries the ad identify string as data, so native code can match it with a later showAd.
     */
    private AdLoadListener getAdLoadListener(final String api) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadStart() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", "")));
                    jsonObject.put("callBackType", "onAdLoadStart");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadFail(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(-1, "", s)));
                    jsonObject.put("callBackType", "onAdLoadFail");
                    doCallback(api, -1, s, jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadSuccess(String identify) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", identify)));
                    jsonObject.put("callBackType", "onAdLoadSuccess");
                    doCallback(api, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(api, -1, e.getMessage(), null);
                }
            }
        };
    }

    // Prefers the first configured api_url, otherwise the host part of union_base_url.
    private String getDomain(Activity activity) {
        Logger.print("Method - getDomain");
        // The first api_url entry wins when it is present and non-empty; other entries in the
        // array are ignored.
        String[] apiUrls = Resource.getStringArrayValue(activity, "api_url");
        String baseDomain = Resource.getStringValue(activity, "union_base_url").replace("https://%1$s.", "").replace("%2$s", "");
        return apiUrls.length > 0 && !TextUtils.isEmpty(apiUrls[0]) ? apiUrls[0] : baseDomain;
    }

    /**
     * Single entry point from native code: api selects a case and jsonData holds its arguments.
     * Every synchronous error is caught at the bottom and reported as -1. Unknown names and ""
     * fall through without any callback. Several cases, such as setLanguage, trackRole and the
     * Crashlytics setters, never call back at all, so native code must not wait on them.
     */
    public void doApi(final String api, String jsonData) {
        // The json may hold passwords, so only the api name is logged.
        Log.d("UnionCpp", "Java doApi : " + api);
        // The activity comes from the LifecycleCallback instance that initSDK initializes and
        // feeds with activity events. If it has no current activity, the call ends with -1 before
        // the JSON is even parsed.
        final Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        if (activity == null) {
            doCallback(api, -1, "Context is missing", "");
            return;
        }
        try {
            // A null or malformed jsonData throws here and lands in the catch below. optString
            // returns "" for missing keys, so absent string fields reach the SDK methods as empty
            // strings, not null.
            JSONObject jsonObject = new JSONObject(jsonData);
            switch (api) {
                case "":
                    break;
                case "signInWithGID":
                    signInWithGID(activity, doApiCallback(api));
                    break;
                // Opens the profile UI with three callbacks that all report under "startProfile".
                // Each one adds an "operaWay" field ("signIn", "bind" or "logout") so native code
                // knows which profile action produced the result.
                case "startProfile":
                    UnionRole profileRole = new UnionRole();
                    profileRole.setServerId(jsonObject.optString("serverId"));
                    profileRole.setServerName(jsonObject.optString("serverName"));
                    profileRole.setRoleId(jsonObject.optString("roleId"));
                    profileRole.setRoleName(jsonObject.optString("roleName"));
                    // roleLevel and vipLevel must be numeric strings. A missing field gives "",
                    // Integer.parseInt throws NumberFormatException, and the outer catch reports
                    // -1 without calling startProfile. The other role-building cases below depend
                    // on this in the same way.
                    profileRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    profileRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    startProfile(activity, profileRole,
                            new DispatcherCallback<UnionUser>() {
                                @Override
                                public void onSuccess(String msg, UnionUser data) {
                                    try {
                                        // Shadows the outer jsonObject on purpose; this one is the
                                        // response being built, not the request.
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, msg, data)));
                                        jsonObject.put("operaWay", "signIn");
                                        doCallback(api, 0, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(code, msg, null)));
                                        jsonObject.put("operaWay", "signIn");
                                        doCallback(api, code, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(-1, e.getMessage(), null)));
                                        jsonObject.put("operaWay", "signIn");
                                        doCallback(api, -1, e.getMessage(), jsonObject.toString());
                                    } catch (Exception err) {
                                        doCallback(api, -1, err.getMessage(), null);
                                    }
                                }
                            },
                            new DispatcherCallback<UnionUser>() {
                                @Override
                                public void onSuccess(String msg, UnionUser data) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, msg, data)));
                                        jsonObject.put("operaWay", "bind");
                                        doCallback(api, 0, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(code, msg, null)));
                                        jsonObject.put("operaWay", "bind");
                                        doCallback(api, code, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(-1, e.getMessage(), null)));
                                        jsonObject.put("operaWay", "bind");
                                        doCallback(api, -1, e.getMessage(), jsonObject.toString());
                                    } catch (Exception err) {
                                        doCallback(api, -1, err.getMessage(), null);
                                    }
                                }
                            },
                            new DispatcherCallback<None>() {
                                @Override
                                public void onSuccess(String msg, None data) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, msg, data)));
                                        jsonObject.put("operaWay", "logout");
                                        doCallback(api, 0, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(code, msg, null)));
                                        jsonObject.put("operaWay", "logout");
                                        doCallback(api, code, msg, jsonObject.toString());
                                    } catch (Exception e) {
                                        doCallback(api, -1, e.getMessage(), null);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(-1, e.getMessage(), null)));
                                        jsonObject.put("operaWay", "logout");
                                        doCallback(api, -1, e.getMessage(), jsonObject.toString());
                                    } catch (Exception err) {
                                        doCallback(api, -1, err.getMessage(), null);
                                    }
                                }
                            });
                    break;
                case "uploadCloudMessageToken":
                    uploadCloudMessageToken(activity, doApiCallback(api));
                    break;
                case "setCloudCustomData":
                    // An empty "info" makes setCloudCustomData return without calling back.
                    setCloudCustomData(activity, jsonObject.optString("info"), doApiCallback(api));
                    break;
                case "startCustomService":
                    UnionRole role = new UnionRole();
                    role.setServerId(jsonObject.optString("serverId"));
                    role.setServerName(jsonObject.optString("serverName"));
                    role.setRoleId(jsonObject.optString("roleId"));
                    role.setRoleName(jsonObject.optString("roleName"));
                    // A non-numeric level aborts before startCustomService runs; that method has
                    // no callback, so on success nothing reaches native code.
                    role.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    startCustomService(activity, role);
                    break;
                case "getCsUnReadStatus":
                    getCsUnReadStatus(activity, doApiCallback(api));
                    break;
                case "doOOAPConsume":
                    UnionRole consumeRole = new UnionRole();
                    consumeRole.setServerId(jsonObject.optString("serverId"));
                    consumeRole.setServerName(jsonObject.optString("serverName"));
                    consumeRole.setRoleId(jsonObject.optString("roleId"));
                    consumeRole.setRoleName(jsonObject.optString("roleName"));
                    consumeRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    consumeRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    doOOAPConsume(activity, consumeRole,
                            GsonUtils.parse(jsonObject.optString("googlePurchaseList"), new TypeToken<List<GooglePurchase>>() {
                            }.getType()), doApiCallback(api));
                    break;
                case "getOOAPShopList":
                    getOOAPShopList(activity, doApiCallback(api));
                    break;
                case "getProductIdDetails":
                    List<String> skuList = GsonUtils.parse(jsonObject.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType());
                    // A missing disableLoading selects the three-argument overload and returns
                    // right away. Any value selects the four-argument one, with true only for "1".
                    // For example, "0" or "yes" both pass false. Both overloads shown here report
                    // failure -100.
                    String disableLoading = jsonObject.optString("disableLoading");
                    if (TextUtils.isEmpty(disableLoading)) {
                        getProductIdDetails(activity, skuList, doApiCallback(api));
                        return;
                    }
                    getProductIdDetails(activity, skuList, TextUtils.equals(disableLoading, "1"), doApiCallback(api));
                    break;
                case "purchase":
                    UnionPay unionPay = new UnionPay();
                    // price must parse as a double. A missing price gives "", which throws
                    // NumberFormatException, and the purchase is never attempted. roleLevel is not
                    // read for payments here.
                    unionPay.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    unionPay.setCurrency(jsonObject.optString("currency"));
                    unionPay.setExt(jsonObject.optString("ext"));
                    unionPay.setCpOrderId(jsonObject.optString("cpOrderId"));
                    unionPay.setSkuDesc(jsonObject.optString("skuDesc"));
                    unionPay.setSkuId(jsonObject.optString("skuId"));
                    unionPay.setServerId(jsonObject.optString("serverId"));
                    unionPay.setServerName(jsonObject.optString("serverName"));
                    unionPay.setRoleId(jsonObject.optString("roleId"));
                    unionPay.setRoleName(jsonObject.optString("roleName"));
                    purchase(activity, unionPay, doApiCallback(api));
                    break;
                case "pageHelper":
                    UnionPay pagePay = new UnionPay();
                    pagePay.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    pagePay.setCurrency(jsonObject.optString("currency"));
                    pagePay.setExt(jsonObject.optString("ext"));
                    pagePay.setCpOrderId(jsonObject.optString("cpOrderId"));
                    pagePay.setSkuDesc(jsonObject.optString("skuDesc"));
                    pagePay.setSkuId(jsonObject.optString("skuId"));
                    pagePay.setServerId(jsonObject.optString("serverId"));
                    pagePay.setServerName(jsonObject.optString("serverName"));
                    pagePay.setRoleId(jsonObject.optString("roleId"));
                    pagePay.setRoleName(jsonObject.optString("roleName"));
                    pageHelper(activity, pagePay, doApiCallback(api));
                    break;
                // Both names run the same code and call getPreOrderReward, the method preRegister
                // now delegates to.
                case "preRegister":
                case "getPreOrderReward":
                    UnionRole preRegisterRole = new UnionRole();
                    preRegisterRole.setServerId(jsonObject.optString("serverId"));
                    preRegisterRole.setServerName(jsonObject.optString("serverName"));
                    preRegisterRole.setRoleId(jsonObject.optString("roleId"));
                    preRegisterRole.setRoleName(jsonObject.optString("roleName"));
                    preRegisterRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    preRegisterRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    getPreOrderReward(activity, preRegisterRole, doApiCallback(api));
                    break;
                case "startStore":
                    startStore(activity,
                            jsonObject.optString("type"), doApiCallback(api));
                    break;
                case "startPrivacyPolicy":
                    startPrivacyPolicy(activity, doApiCallback(api));
                    break;
                case "logout":
                    logout(activity, doApiCallback(api));
                    break;
                case "setLanguage":
                    // setLanguage gives no native callback even when it rejects the format; it
                    // only shows a toast.
                    setLanguage(activity, jsonObject.optString("language"));
                    break;
                case "getLanguage":
                    // Synchronous getters answer immediately, each under a fixed key through
                    // generateJson.
                    doCallback(api, 0, "successful", generateJson("language", getLanguage(activity)));
                    break;
                case "getDeviceId":
                    doCallback(api, 0, "successful", generateJson("deviceId", getDeviceId(activity)));
                    break;
                case "getAdvertisingId":
                    doCallback(api, 0, "successful", generateJson("advertisingId", getAdvertisingId(activity)));
                    break;
                case "getAndroidId":
                    doCallback(api, 0, "successful", generateJson("androidId", getAndroidId(activity)));
                    break;
                case "getPlatform":
                    doCallback(api, 0, "successful", generateJson("platform", getPlatform(activity)));
                    break;
                case "frozenAccount":
                    frozenAccount(activity, jsonObject.optString("message"), doApiCallback(api));
                    break;
                case "share":
                    // shareData is a nested JSON string deserialized into ShareLinkPicture, which
                    // share accepts as its SharePicture parameter.
                    ShareLinkPicture picture = GsonUtils.parse(jsonObject.optString("shareData"), ShareLinkPicture.class);
                    share(activity, jsonObject.optString("type"), picture, doApiCallback(api));
                    break;
                case "getSharedMessage":
                    ShareConfigData shareRequest = new ShareConfigData(jsonObject.optString("shareName"), jsonObject.optString("roleId"));
                    getSharedMessage(activity, shareRequest, doApiCallback(api));
                    break;
                case "getIpInfo":
                    getIpInfo(activity, doApiCallback(api));
                    break;
                case "getCountryInfo":
                    // Only the exact string "0" allows the cached country info. A missing key
                    // gives "", which is not "0", so the network is queried.
                    getCountryInfo(activity, !TextUtils.equals(jsonObject.optString("realTime"), "0"), doApiCallback(api));
                    break;
                case "getTranslateInfo":
                    getTranslateInfo(activity, jsonObject.optString("targetLanguage"), jsonObject.optString("content"), doApiCallback(api));
                    break;
                case "signInWithThird":
                    signInWithThird(activity, jsonObject.optString("type"), doApiCallback(api));
                    break;
                case "signInWithAccount":
                    signInWithAccount(activity, jsonObject.optString("username"), jsonObject.optString("password"), doApiCallback(api));
                    break;
                case "getAnnouncement":
                    getAnnouncement(activity, doApiCallback(api));
                    break;
                // Both names lead to defaultLogin through signInWithVisitor.
                case "defaultLogin":
                case "signInWithVisitor":
                    signInWithVisitor(activity, doApiCallback(api));
                    break;
                case "getAnnouncementList":
                    // optInt returns 0 for missing or non-numeric values, so absent paging fields
                    // are sent as zero instead of failing.
                    getAnnouncementList(activity, jsonObject.optString("serverId"), jsonObject.optInt("pageIndex"), jsonObject.optInt("pageSize"), doApiCallback(api));
                    break;
                case "getAnnouncementDetail":
                    getAnnouncementDetail(activity, jsonObject.optString("serverId"), jsonObject.optInt("announcementId"), doApiCallback(api));
                    break;
                case "trackRole":
                    UnionRole trackRole = new UnionRole();
                    trackRole.setServerId(jsonObject.optString("serverId"));
                    trackRole.setServerName(jsonObject.optString("serverName"));
                    trackRole.setRoleId(jsonObject.optString("roleId"));
                    trackRole.setRoleName(jsonObject.optString("roleName"));
                    trackRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    trackRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    // parameters is a JSON string mapped to string pairs; trackRole accepts a null
                    // or empty map and reads only UI_VERSION from it.
                    HashMap<String, String> parameters = GsonUtils.parse(jsonObject.optString("parameters"), new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    trackRole(activity, trackRole, parameters);
                    break;
                case "logEvent":
                    String eventParameters = jsonObject.optString("parameters");
                    // With no parameters the one-argument overload is used, which forwards a null
                    // UnionEventParams.
                    if (TextUtils.isEmpty(eventParameters)) {
                        logEvent(activity, jsonObject.optString("eventName"));
                    } else {
                        UnionEventParams eventParams = GsonUtils.parse(jsonObject.optString("parameters"), UnionEventParams.class);
                        logEvent(activity, jsonObject.optString("eventName"), eventParams);
                    }
                    break;
                case "logEventOnlySelf":
                    String selfEventParameters = jsonObject.optString("parameters");
                    if (TextUtils.isEmpty(selfEventParameters)) {
                        logEventOnlySelf(activity, jsonObject.optString("eventName"));
                    } else {
                        UnionEventParams eventParams = GsonUtils.parse(jsonObject.optString("parameters"), UnionEventParams.class);
                        logEventOnlySelf(activity, jsonObject.optString("eventName"), eventParams);
                    }
                    break;
                case "getSdkVersion":
                    doCallback(api, 0, "successful", generateJson("version", getSdkVersion()));
                    break;
                case "signIn":
                    signIn(activity, doApiCallback(api));
                    break;
                case "bindWithThird":
                    bindWithThird(activity, jsonObject.optString("type"), doApiCallback(api));
                    break;
                case "bindWithAccount":
                    bindWithAccount(activity, jsonObject.optString("username"), jsonObject.optString("password"), jsonObject.optString("captcha"), doApiCallback(api));
                    break;
                case "sendGuardCode":
                    sendGuardCode(activity, jsonObject.optString("username"), doApiCallback(api));
                    break;
                case "uploadHbLogs":
                    // This and the next few cases return no callback; their methods only act or
                    // log.
                    uploadHbLogs(activity);
                    break;
                case "closeHBLogs":
                    closeHBLogs(activity);
                    break;
                case "reissueRewardsSilently":
                    reissueRewardsSilently(activity);
                    break;
                case "setSkuList":
                    List<String> setSkuList = GsonUtils.parse(jsonObject.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType());
                    setSkuList(activity, setSkuList);
                    break;
                case "stopHbLogs":
                    stopHbLogs(activity);
                    break;
                case "revokeAccount":
                    revokeAccount(activity, doApiCallback(api));
                    break;
                case "forgotPassword":
                    forgotPassword(activity, jsonObject.optString("username"), jsonObject.optString("password"), jsonObject.optString("captcha"), doApiCallback(api));
                    break;
                case "changePassword":
                    changePassword(activity, jsonObject.optString("password"), jsonObject.optString("newPassword"), doApiCallback(api));
                    break;
                case "openStoreSubscriptions":
                    openStoreSubscriptions(activity, jsonObject.optString("skuId"));
                    break;
                case "attributionReward":
                    UnionRole rewardRole = new UnionRole();
                    rewardRole.setServerId(jsonObject.optString("serverId"));
                    rewardRole.setServerName(jsonObject.optString("serverName"));
                    rewardRole.setRoleId(jsonObject.optString("roleId"));
                    rewardRole.setRoleName(jsonObject.optString("roleName"));
                    rewardRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    rewardRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    attributionReward(activity, rewardRole, doApiCallback(api));
                    break;
                case "subscribe":
                    UnionPay subscribePay = new UnionPay();
                    subscribePay.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    subscribePay.setCurrency(jsonObject.optString("currency"));
                    subscribePay.setExt(jsonObject.optString("ext"));
                    subscribePay.setCpOrderId(jsonObject.optString("cpOrderId"));
                    subscribePay.setSkuDesc(jsonObject.optString("skuDesc"));
                    subscribePay.setSkuId(jsonObject.optString("skuId"));
                    subscribePay.setServerId(jsonObject.optString("serverId"));
                    subscribePay.setServerName(jsonObject.optString("serverName"));
                    subscribePay.setRoleId(jsonObject.optString("roleId"));
                    subscribePay.setRoleName(jsonObject.optString("roleName"));
                    subscribe(activity, subscribePay, doApiCallback(api));
                    break;
                case "openUrl":
                    UnionRole openUrlRole = new UnionRole();
                    openUrlRole.setServerId(jsonObject.optString("serverId"));
                    openUrlRole.setServerName(jsonObject.optString("serverName"));
                    openUrlRole.setRoleId(jsonObject.optString("roleId"));
                    openUrlRole.setRoleName(jsonObject.optString("roleName"));
                    openUrlRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    openUrlRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    openUrl(activity, jsonObject.optString("url"), openUrlRole);
                    break;
                case "getSystemInfo":
                    // The requested key is echoed as the JSON key. For example, info "os_version"
                    // yields {"os_version": Build.VERSION.RELEASE}. Unknown keys, including a
                    // missing "info", yield an empty string under the "" key.
                    doCallback(api, 0, "successful", generateJson(jsonObject.optString("info"), getSystemInfo(activity, jsonObject.optString("info"))));
                    break;
                case "getSdkInfo":
                    doCallback(api, 0, "successful", generateJson(jsonObject.optString("info"), getSdkInfo(activity, jsonObject.optString("info"))));
                    break;
                case "getWebOpenStatus":
                    doCallback(api, 0, "successful", generateJson("openStatus", getWebOpenStatus(activity)));
                    break;
                case "setFirebaseCrashlyticsUserId":
                    setFirebaseCrashlyticsUserId(jsonObject.optString("userId"));
                    break;
                case "setFirebaseCrashlyticsCustomKey":
                    setFirebaseCrashlyticsCustomKey(jsonObject.optString("key"), jsonObject.optString("value"));
                    break;
                case "setFirebaseCrashlyticsLog":
                    setFirebaseCrashlyticsLog(jsonObject.optString("message"));
                    break;
                // Unlike the showAd method, this case picks the ad plugin from the explicit
                // "adPlatform" value and skips the TopOn enable check. Role levels are parsed
                // before the platform check, so bad levels fail before "adPlatform is empty" is
                // reported.
                case "showAd":
                    String showAdPlatform = jsonObject.optString("adPlatform");
                    UnionRole showAdUnionRole = new UnionRole();
                    showAdUnionRole.setServerId(jsonObject.optString("serverId"));
                    showAdUnionRole.setServerName(jsonObject.optString("serverName"));
                    showAdUnionRole.setRoleId(jsonObject.optString("roleId"));
                    showAdUnionRole.setRoleName(jsonObject.optString("roleName"));
                    showAdUnionRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    showAdUnionRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    if (TextUtils.isEmpty(showAdPlatform)) {
                        doCallback(api, -1, "adPlatform is empty", null);
                        return;
                    }
                    if (TextUtils.equals(showAdPlatform, "topon")) {
                        // The AdListener reports every playback event back under "showAd".
                        PluginTopOn.getInstance().showAd(activity, jsonObject.optString("identify"), showAdUnionRole, getAdListener(api));
                    } else if (TextUtils.equals(showAdPlatform, "admob")) {
                        PluginAdmob.getInstance().showAd(activity, jsonObject.optString("identify"), showAdUnionRole, getAdListener(api));
                    } else {
                        doCallback(api, -1, showAdPlatform + " is not support yet", null);
                    }
                    break;
                case "loadAd":
                    // Unlike showAd, loadAd does not set role or VIP level, so those fields are
                    // not required here.
                    String adPlatform = jsonObject.optString("adPlatform");
                    UnionRole unionRole = new UnionRole();
                    unionRole.setServerId(jsonObject.optString("serverId"));
                    unionRole.setServerName(jsonObject.optString("serverName"));
                    unionRole.setRoleId(jsonObject.optString("roleId"));
                    unionRole.setRoleName(jsonObject.optString("roleName"));
                    if (TextUtils.isEmpty(adPlatform)) {
                        doCallback(api, -1, "adPlatform is empty", null);
                        return;
                    }
                    if (TextUtils.equals(adPlatform, "topon")) {
                        PluginTopOn.getInstance().loadAd(activity, jsonObject.optString("identify"), unionRole, getAdLoadListener(api));
                    } else if (TextUtils.equals(adPlatform, "admob")) {
                        PluginAdmob.getInstance().loadAd(activity, jsonObject.optString("identify"), unionRole, getAdLoadListener(api));
                    } else {
                        doCallback(api, -1, adPlatform + " is not support yet", null);
                    }
                    break;
                case "hasGooglePlayServices":
                    // hasGooglePlayServices returns 1 or 0, sent as the string "1" or "0".
                    doCallback(api, 0, "successful", generateJson("hasGooglePlayServices", String.valueOf(hasGooglePlayServices(activity))));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Catches exceptions raised while parsing arguments or running the synchronous part of
            // a call. Errors inside later asynchronous callbacks happen outside this try and are
            // handled by the callbacks built above.
            Logger.print("error:", e);
            doCallback(api, -1, e.getMessage(), "");
        }
    }

    @Override
    public void a(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - a");
    }

    @Override
    @Deprecated
    public void addTestingDevices(List<String> advertingIds) {
    }

    /**
     * Both passwords must be non-empty, otherwise the method only shows a toast and does not call
     * back. Identical old and new passwords succeed at once with no request. The server call goes
     * through UnionHttpApi with the callback wrapped in DispatcherWithLoading for the activity.
     */
    @Override
    public void changePassword(Activity activity, String password, String newPassword, Dispatcher<None> callback) {
        Logger.print("Method - changePassword");
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)) {
            Toaster.show(activity, "password or newPassword is empty");
            return;
        }
        if (password.equals(newPassword)) {
            DispatcherManager.getInstance().onSuccess(callback, "Successfully", new None());
            return;
        }
        if (!locker.allowClick("changePassword"))
            return;
        UnionHttpApi.changePassword(activity, new ChangePassword(password, newPassword),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<None>>() {
                });
    }

    @Override
    public void forgotPassword(Activity activity, String username, String password, String captcha, Dispatcher<None> callback) {
        Logger.print("Method - forgotPassword");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (!locker.allowClick("forgotPassword"))
            return;
        UnionHttpApi.forgotPassword(activity, new ForgotPassword(username, password, captcha),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<None>>() {
                });
    }

    @Override
    @Deprecated
    public void preRegister(Activity activity, UnionRole info, Dispatcher<JsonObject> callback) {
        Logger.print("Method - preRegister");
        getPreOrderReward(activity, info, callback);
    }

    @Override
    public void getPreOrderReward(Activity activity, UnionRole info, Dispatcher<JsonObject> callback) {
        Logger.print("Method - getPreOrderReward");
    }

    @Override
    public void setCloudCustomData(final Activity activity, String info, Dispatcher<None> callback) {
        Logger.print("Method - setCloudCustomData");
        if (TextUtils.isEmpty(info))
            return;
        if (!locker.allowClick("setCloudCustomData"))
            return;
        UnionHttpApi.setCloudCustomData(activity, new SetCloudCustomData(info),
                callback,
                new TypeToken<Resp<None>>() {
                });
    }

    @Override
    public void setLanguage(Activity activity, String language) {
        Logger.print("Method - setLanguage");
        if (TextUtils.isEmpty(language) || !language.contains("_")) {
            Toaster.show(activity, "Language format is invalid");
            return;
        }
        LanguageStorage.setGameLanguage(activity, language);
    }

    public void setSkuList(final Context context, List<String> skuList) {
        Logger.print("Method - setSkuList");
    }

    @Override
    public void setUnionListener(UnionListener listener) {
        Logger.print("Method - setUnionListener");
        DispatcherManager.getInstance().setUnionListener(listener);
    }

    @Override
    public void startPrivacyPolicy(final Activity activity, Dispatcher<String> callback) {
        Logger.print("Method - startPrivacyPolicy");
        new UnionPrivacyPolicyDialog(activity, callback).show();
    }

    /**
     * Each Crashlytics setter first checks by class name that FirebaseCrashlytics is on the
     * classpath, so builds without it skip the call instead of failing.
     */
    public void setFirebaseCrashlyticsUserId(String userId) {
        Logger.print("Method - setFirebaseCrashlyticsUserId");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public void setFirebaseCrashlyticsCustomKey(String key, String value) {
        Logger.print("Method - setFirebaseCrashlyticsCustomKey");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics"))
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setFirebaseCrashlyticsLog(String message) {
        Logger.print("Method - setFirebaseCrashlyticsLog");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics"))
            FirebaseCrashlytics.getInstance().log(message);
    }

    public void adjustAppWillOpenUrl(Uri data, Context context) {
        Logger.print("Method - adjustAppWillOpenUrl");
    }

    public void adjustOnResume() {
        Logger.print("Method - adjustOnResume");

    }

    public void adjustOnPause() {
        Logger.print("Method - adjustOnPause");
    }

    @Override
    public void stopHbLogs(Activity activity) {
        Logger.print("Method - stopHbLogs");

    }

    public void doOOAPConsume(Activity activity, UnionRole unionRole, List<GooglePurchase> purchasesList, Dispatcher<List<GooglePurchase>> callback) {
        Logger.print("Method - doOOAPConsume");
    }

    public void reissueRewardsSilently(Activity activity) {
        Logger.print("Method - reissueRewardsSilently");
    }

    @Override
    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> callback) {
        Logger.print("Method - attributionReward");
        PluginManager.getInstance().attributionReward(activity, role, callback);
    }

    @Override
    public void bindWithAccount(final Activity activity, String username, String password, String captcha, final Dispatcher<UnionUser> callback) {
        Logger.print("Method - bindWithAccount");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (!locker.allowClick("bindWithAccount"))
            return;
        UnionHttpApi.bindWithUsernameAndPwd(activity, new BindWithAccount(username, password, captcha),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<UnionUser>>() {
                });
    }

    @Override
    public void bindWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - bindWithThird");

        if (!type.equals("facebook") && !type.equals("google") && !type.equals("pgs") && !type.equals("vk")) {
            Toaster.show(activity, type + " Binding is not support yet");
            return;
        }
        if (!locker.allowClick("bindWithThird"))
            return;

        // Builds the bind request from the plugin's success payload, and the payload shape depends
        // on the type. "pgs" sends the "code" field and "vk" sends "openId" in a
        // ThirdSignInRequest. The others send "openId" and "openUserInfo". A payload missing the
        // expected field makes data.get return null and throws inside the plugin callback.
        DispatcherSuccess<JsonObject> dispatcher = new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                if (TextUtils.equals("pgs", type)) {
                    UnionHttpApi.onlyBindThird(activity, new OnlyBindThird(type, "", "", data.get("code").getAsString()),
                            new DispatcherWithLoading<>(activity, iDispatcherCallback),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                } else if (TextUtils.equals("vk", type)) {
                    UnionHttpApi.onlyBindThird(activity, new ThirdSignInRequest(type, data.get("openId").getAsString()),
                            new DispatcherWithLoading<>(activity, iDispatcherCallback),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                } else {
                    String openId = data.get("openId").getAsString();
                    String openUserInfo = data.get("openUserInfo").getAsString();
                    UnionHttpApi.onlyBindThird(activity, new OnlyBindThird(type, openId, openUserInfo),
                            new DispatcherWithLoading<>(activity, iDispatcherCallback),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                }
            }
        };
        // "pgs" shares its branch with default; after the check above, default cannot be reached
        // by other values.
        switch (type) {
            case "google":
                PluginFirebase.getInstance().login(activity, dispatcher);
                break;
            case "facebook":
                PluginFacebook.getInstance().login(activity, dispatcher);
                break;
            case "vk":
                PluginVK.getInstance().login(activity, dispatcher);
                break;
            case "pgs":
            default:
                PluginPlayGames.getInstance().login(activity, dispatcher);
                break;
        }
    }

    @Override
    public void frozenAccount(final Activity activity, final String content, final Dispatcher<None> callback) {
        Logger.print("Method - frozenAccount");
        if (locker.allowClick("frozenAccount"))
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                @Override
                public void onSuccess(String msg, None data) {
                    Toaster.show(activity, content);
                    DispatcherManager.getInstance().onSuccess(callback, msg, data);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(callback, e);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(callback, code, msg);
                }
            }), new TypeToken<Resp<None>>() {
            });
    }

    @Override
    public String getAndroidId(Context context) {
        Logger.print("Method - getAndroidId");
        return Device.get(Device.Info.ANDROID_ID);
    }

    @Override
    public void getAnnouncement(Activity activity, Dispatcher<JsonObject> callback) {
        Logger.print("Method - getAnnouncement");
        if (!locker.allowClick("getAnnouncement"))
            return;
        UnionHttpApi.getAnnouncement(activity, new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<JsonObject>>() {
                });
    }

    @Override
    public void getAnnouncementDetail(Activity activity, String serverId, int announcementId, Dispatcher<JsonObject> callback) {
        Logger.print("Method - getAnnouncementDetail");

        if (!locker.allowClick("getAnnouncementDetail"))
            return;

        UnionHttpApi.getAnnouncementDetail(activity, new GetAnnouncementDetail(serverId, announcementId),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<JsonObject>>() {
                });
    }

    @Override
    public void getAnnouncementList(Activity activity, String serverId, int pageIndex, int pageSize, Dispatcher<JsonObject> callback) {
        Logger.print("Method - getAnnouncementList");

        if (!locker.allowClick("getAnnouncementList"))
            return;

        UnionHttpApi.getAnnouncementList(activity, new GetAnnouncementList(serverId, pageSize, pageIndex),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<JsonObject>>() {
                });
    }

    @Override
    public void getCountryInfo(final Activity activity, boolean realTime, final Dispatcher<UnionIpInfo> callback) {
        Logger.print("Method - getCountryInfo");

        if (!locker.allowClick("getCountryInfo"))
            return;

        try {
            if (!realTime) {
                String json = Cache.getInstance().getFileCache(activity).readString("cache_country_info");
                if (!TextUtils.isEmpty(json)) {
                    DispatcherManager.getInstance().onSuccess(callback, "success", GsonUtils.parse(json, UnionIpInfo.class));
                    return;
                }
            }
            DispatcherCallback<UnionIpInfo> ipInfoCallback = new DispatcherCallback<UnionIpInfo>() {
                @Override
                public void onSuccess(String msg, UnionIpInfo data) {
                    // Writing the cache before reporting success means the value is already stored
                    // when the callback runs.
                    Cache.getInstance().getFileCache(activity).writeString("cache_country_info", GsonUtils.toJson(data));
                    DispatcherManager.getInstance().onSuccess(callback, msg, data);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(callback, e);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(callback, code, msg);
                }
            };
            UnionHttpApi.getIpInfo(activity, new DispatcherWithLoading<>(activity, ipInfoCallback),
                    new TypeToken<Resp<UnionIpInfo>>() {
                    });
        } catch (Exception e) {
            Logger.print("Method - getCountryInfo", e);
            DispatcherManager.getInstance().onError(callback, e);
        }
    }

    @Override
    public void getCsUnReadStatus(Activity activity, Dispatcher<JsonObject> callback) {
        Logger.print("Method - getCsUnReadStatus");

        if (!locker.allowClick("getCsUnReadStatus"))
            return;

        UnionHttpApi.getUnReadStatus(activity, new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<JsonObject>>() {
                });
    }

    @Override
    public String getDeviceId(Context context) {
        Logger.print("Method - getDeviceId");
        return Device.get(Device.Info.DEVICE_ID);
    }

    @Override
    public void getIpInfo(Activity activity, Dispatcher<UnionIpInfo> callback) {
        Logger.print("Method - getIpInfo");
        getCountryInfo(activity, true, callback);
    }

    @Override
    public String getLanguage(Activity activity) {
        Logger.print("Method - getLanguage");
        return LanguageStorage.getGameLanguage(activity);
    }

    public void getOOAPShopList(Activity activity, Dispatcher<List<GooglePurchase>> callback) {
        Logger.print("Method - getOOAPShopList");
    }

    @Override
    public String getPlatform(Context context) {
        Logger.print("Method - getPlatform");
        return MetaData.getInstance(context).getValue("UNION_PLATFORM");
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> skuList, Dispatcher<Map<String, UnionSku>> callback) {
        Logger.print("Method - getProductIdDetails");
        DispatcherManager.getInstance().onFailure(callback, -100, "getProductIdDetails is not support yet");
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> skuList, boolean disableLoading, Dispatcher<Map<String, UnionSku>> callback) {
        Logger.print("Method - getProductIdDetails");
        DispatcherManager.getInstance().onFailure(callback, -100, "getProductIdDetails is not support yet");
    }

    @Override
    public String getSdkInfo(Activity activity, String key) {
        Logger.print("Method - getSdkInfo");
        switch (key) {
            case "language":
                return getLanguage(activity);
            case "domain":
                return getDomain(activity);
            case "latest_login_type":
                // The stored login type is rewritten only when it is the visitor type and the
                // platform metadata matches one of four exact, case-sensitive values. For example,
                // visitor plus "honor" returns LOGIN_TYPE_HONOR, while "huawei" in lower case
                // stays visitor here. Any other stored type, including a missing one, is returned
                // as read.
                String lastLoginType = Cache.getInstance().getFileCache(activity.getApplicationContext())
                        .readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);

                if (TextUtils.equals(lastLoginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                    if (TextUtils.equals(getPlatform(activity), "Huawei")) {
                        return UnionConstants.LOGIN_TYPE_HUAWEI;
                    } else if (TextUtils.equals(getPlatform(activity), "honor")) {
                        return UnionConstants.LOGIN_TYPE_HONOR;
                    } else if (TextUtils.equals(getPlatform(activity), "yuanyou")) {
                        return UnionConstants.LOGIN_TYPE_YUAN_YOU;
                    } else if (TextUtils.equals(getPlatform(activity), "ldmnq")) {
                        return UnionConstants.LOGIN_TYPE_LEI_DIAN;
                    }
                }
                return lastLoginType;
            case "sdk_version":
                return getSdkVersion();
            case "open_status":
                return getWebOpenStatus(activity) ? "1" : "0";
            case "review_status":
                if (ConfigStorage.getCfg() != null) {
                    return String.valueOf(ConfigStorage.getCfg().getReviewStatus());
                }
                return "0";
            case "privacy_url":
                if (ConfigStorage.getCfg() != null) {
                    return ConfigStorage.getCfg().getPrivacyAgreementUrl();
                }
                return "";
            case "terms_url":
                if (ConfigStorage.getCfg() != null) {
                    return ConfigStorage.getCfg().getTeamOfServiceUrl();
                }
                return "";
            case "platform":
                return MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            case "sdk_init_status":
                return isInit ? "1" : "0";
            default:
                return "";
        }

    }

    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public void getSharedMessage(Activity activity, ShareConfigData shareRequest, Dispatcher<UnionShareInfo> callback) {
        Logger.print("Method - getSharedMessage");
        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (!locker.allowClick("getSharedMessage"))
            return;
        UnionHttpApi.getShareMessage(activity, shareRequest, callback,
                new TypeToken<Resp<UnionShareInfo>>() {
                });
    }

    @Override
    public String getSystemInfo(Activity activity, String key) {
        Logger.print("Method - getSystemInfo", key);
        switch (key) {
            case "device_id":
                return Device.get(Device.Info.DEVICE_ID);
            case "app_set_id":
                return Device.get(Device.Info.APP_SET_ID);
            case "server_path":
                // "server_path" returns the terms-of-service URL and "privacy_path" the privacy
                // URL, both "" until config is loaded.
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "";
            case "privacy_path":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "";
            case "goat_app_id":
                return MetaData.getInstance(activity).getValue("UNION_APP_ID");
            case "manufacturer":
                return Build.MANUFACTURER;
            case "phone_brand":
                return Build.BRAND;
            case "phone_model":
                return Build.MODEL;
            case "board_model":
                return Build.BOARD;
            case "os_type":
                return Device.get(Device.Info.OS_TYPE);
            case "os_version":
                return Build.VERSION.RELEASE;
            case "net_op":
                return Device.get(Device.Info.SIM_OPERATOR_NAME);
            case "net_type":
                return Device.getNetworkType(activity);
            case "timezone":
                return Device.getTimeZone();
            case "ram":
                return Device.get(Device.Info.SYSTEM_RAM);
            case "disk":
                return Device.get(Device.Info.SYSTEM_ROM);
            case "cpu_model":
                return Device.get(Device.Info.CPU_NAME);
            case "cpu_core":
                return Device.get(Device.Info.CPU_CORE);
            case "cpu_hz":
                return Device.get(Device.Info.CPU_HZ);
            case "cpu_supported_abi":
                return Device.get(Device.Info.CPU_SUPPORTED_ABI);
            case "real_ratio":
                return Device.get(Device.Info.PHONE_RESOLUTION);
            case "package_name":
                return activity.getPackageName();
            case "last_open_phone_ts":
                return Device.get(Device.Info.LAST_OPEN_PHONE_TIME);
            case "language":
                return getLanguage(activity);
            case "sdk_version":
                return getSdkVersion();
            case "open_status":
                return getWebOpenStatus(activity) ? "1" : "0";
            case "android_id":
                return Device.get(Device.Info.ANDROID_ID);
            case "gaid":
                return Device.get(Device.Info.ADVERTISING_ID);
            case "client_country_code":
                return Locale.getDefault().getCountry();
            case "client_language":
                return Locale.getDefault().getLanguage();
            default:
                return "";
        }
    }

    @Override
    public void getTranslateInfo(Activity activity, String targetLanguage, String content, Dispatcher<UnionTranslate> callback) {
        Logger.print("Method - getTranslateInfo");
        if (!locker.allowClick("getTranslateInfo"))
            return;
        // An empty target falls back to the device locale language. Chinese alone gets the country
        // added, because "zh" does not say which written form is meant. For example, locale zh/TW
        // gives "zh-TW" and en/US gives "en". The first TranslateInfo argument is sent as "".
        if (TextUtils.isEmpty(targetLanguage)) {
            targetLanguage = Locale.getDefault().getLanguage();
            if (targetLanguage.equals("zh")) {
                targetLanguage = targetLanguage + "-" + Locale.getDefault().getCountry();
            }
        }
        UnionHttpApi.getTranslateInfo(activity, new TranslateInfo("", targetLanguage, content),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<UnionTranslate>>() {
                });
    }

    @Override
    public boolean getWebOpenStatus(Activity activity) {
        Logger.print("Method - getWebOpenStatus");
        // True only when a config is loaded and it allows recharge; equivalent to cfg != null &&
        // cfg.isCanRecharge().
        return !(ConfigStorage.getCfg() == null || !ConfigStorage.getCfg().isCanRecharge());
    }

    @Override
    public String getAdvertisingId(Context context) {
        Logger.print("Method - getAdvertisingId");
        String gaid = Device.get(Device.Info.ADVERTISING_ID);
        boolean isHuawei = "huawei".equalsIgnoreCase(MetaData.getInstance(context).getValue("UNION_PLATFORM"));
        if (isHuawei && TextUtils.isEmpty(gaid)) {
            gaid = Device.get(Device.Info.OAID);
        }
        return gaid;
    }

    /**
     * Returns 1 only when the GoogleApiAvailability class is present and reports SUCCESS; a
     * missing class or any other result gives 0. Returns an int because doApi sends the number as
     * a string.
     */
    public int hasGooglePlayServices(Activity activity) {
        Logger.print("Method - hasGooglePlayServices", "");
        if (Clazz.isDependency("com.google.android.gms.common.GoogleApiAvailability")) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                Logger.print("isGooglePlayServices---->1");
                return 1;
            } else {
                Logger.print("isGooglePlayServices---->0");
            }
        }
        return 0;
    }

    @Override
    public void initSDK(final Application application, final Activity activity, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - initSDK");
        // Reset first, so signIn is refused while this initialization is still running, even after
        // an earlier successful one.
        isInit = false;
        // Sets isInit before forwarding, so a signIn issued from inside the caller's success
        // handler passes its isInit check.
        final DispatcherCallback<JsonObject> initCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                isInit = true;
                Logger.print("SDKBase - onSuccess", isInit);
                DispatcherManager.getInstance().onSuccess(callback, msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(callback, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(callback, e);
            }
        };
        try {
            Logger.setDebugModel(MetaData.getInstance(activity).isSandbox());
            String sdkVersion = this.getSdkVersion();

            Logger.print("Method - initSDK", "com.dalrevex.sdk.core", "4.0.13");

            Logger.print("Method - initSDK", "SDK Version", sdkVersion);

            Log.e("TAG", "initSDK: " + Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE));
            // The first-open time is written only while the stored value reads as negative, that
            // is, on the first initialization. It is stored in seconds, for example 1700000000123
            // ms becomes 1700000000.
            if (Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE) < 0) {
                Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE, System.currentTimeMillis() / 1000);
            }
            int times = Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES);
            // The open counter goes up by one per initSDK call, and any non-positive stored value
            // restarts it at 1. The last-open time is overwritten with the current seconds each
            // time.
            Cache.getInstance().getFileCache(activity).writeInt(UnionConstants.CACHE_KEY_OPENED_TIMES, times > 0 ? times + 1 : 1);
            Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_LAST_OPEN_DATE, System.currentTimeMillis() / 1000);

            // From Android P on, WebView cannot share one data directory between processes of the
            // same app. A process whose name differs from the package name therefore gets its own
            // suffix, which must be set before any WebView is created in that process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                if (!application.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }

            // The check comes after the open counters are written, so they are updated even when
            // initialization then fails for lack of a version.
            if (getSdkVersion().isEmpty()) {
                throw new IllegalArgumentException("SDK version is not set");
            }

            LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;
            lifecycleCallback.init(activity, application);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Forwards activity events to the shared LifecycleCallback and to the plugins and
                // log managers that need them. Pause reaches only the Adjust plugin, and resume
                // and stop also drive LogManager and HeartbeatLogManager.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        lifecycleCallback.onActivityCreated(activity, bundle);
                        PluginPlayGames.getInstance().onCreate(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        lifecycleCallback.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        lifecycleCallback.onActivityResumed(activity);
                        PluginAdjust.getInstance().onResume(activity);
                        LogManager.getInstance().onResume(activity);
                        HeartbeatLogManager.getInstance().onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        PluginAdjust.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        lifecycleCallback.onActivityStopped(activity);
                        LogManager.getInstance().onStop(activity);
                        HeartbeatLogManager.getInstance().onStop(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        lifecycleCallback.onActivitySaveInstanceState(activity, bundle);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        lifecycleCallback.onActivityDestroyed(activity);
                        PluginPlayGames.getInstance().onDestroy(activity);
                        HeartbeatLogManager.getInstance().onDestroy(activity);
                    }
                });
            }

            // Device info and the HTTP layer start with the application context before config,
            // plugins and logs are initialized below.
            Device.init(application.getApplicationContext(), getSdkVersion());

            UnionHttpApi.init(application.getApplicationContext());

            // Loads the config that getCfg returns. Many methods treat a null config as "restart
            // the game", so calls made before this point see that state.
            ConfigStorage.initCfg(activity);
            // The newer event manager starts only when it reports its new tracking enabled.
            if (SDKEventManager.getInstance().newTrackEventEnable()) {
                SDKEventManager.getInstance().init(activity);
            }
            UserCenter.getLocalDatabase(application.getApplicationContext());
            if (MetaData.getInstance(activity).isWamGb())
                Device.setEfunDeviceId();

            // TopOn is kept out of this plugin pass because it is started below, either by
            // EUStorage or directly.
            PluginManager.getInstance().initPluginWithoutTopOn(activity, initCallback);
            PluginManager.getInstance().preLoad(application);

            LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));
            HeartbeatLogManager.getInstance().startOrSkipUploadHeartbeatLogs(activity);

            //获取设置登录成功回调
            AuthManager.setLoginSuccessDispatcher(new AuthDispatcherSuccess<UnionUser>() {
                @Override
                public void onSuccess(String msg, String url, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess url: " + msg + " _ " + url + " -- " + data);
                    if (activity != null) {
                        PluginManager.getInstance().relationThirdId(activity.getApplicationContext(), url, data.getUserId());
                    } else {
                        if (lifecycleCallback.getApplicationContext() != null) {
                            PluginManager.getInstance().relationThirdId(lifecycleCallback.getApplicationContext(), url, data.getUserId());
                        }
                    }
                }

                @Override
                public void onSuccess(String msg, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess: " + msg + " _ " + data);

                }
            });


            String buildEuVersion = MetaData.getInstance(activity).getValue("UNION_EU_TYPE");
            // Only a UNION_EU_TYPE value of exactly "1" hands storage consent, TopOn startup and
            // the initCallback to EUStorage. Any other value grants ad and analytics storage at
            // once, refreshes the install log and starts TopOn directly.
            if (!TextUtils.isEmpty(buildEuVersion) && TextUtils.equals(buildEuVersion, "1")) {
                EUStorage.init(application, activity, initCallback);
            } else {
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, initCallback);
            }

            // 检查更新
            UnionHttpApi.updateApp(application, new UpdateVersion(Device.get(Device.Info.VERSION_CODE)), new DispatcherSuccess<UnionVersion>() {
                @Override
                public void onSuccess(String msg, UnionVersion data) {
                    if (data != null && (data.updateType == 1 || data.updateType == 2)) {
                        new UnionUpdateAppDialog(activity, data).show();
                    }
                }
            }, new TypeToken<Resp<UnionVersion>>() {
            });

            // Diagnosis data is cleared now, and a fresh diagnosis starts 1000 ms later. new
            // Handler() binds to the calling thread's Looper, so initSDK must run on a thread that
            // has one, such as the main thread. Otherwise the constructor throws and the catch
            // below reports failure.
            NetDiagStorage.getInstance(activity).clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetDiag.getInstance().initNetDiagnosis(activity);
                }
            }, 1000);

        } catch (Exception e) {
            // The message keeps a fixed prefix and adds the exception text, and is reported as
            // code -1 through initCallback, which leaves isInit false.
            DispatcherManager.getInstance().onFailure(initCallback, -1, "初始化失败: " + e.getMessage());
        }
    }

    public boolean isAdReady(Activity activity, final String identify) {
        // Only the TopOn plugin can report readiness; when it is disabled this returns false
        // without asking AdMob.
        Logger.print("Method - isAdReady");
        if (PluginTopOn.getInstance().enable(activity))
            return PluginTopOn.getInstance().isAdReady(activity, identify);
        else
            return false;
    }

    public void loadAd(final Activity activity, final String identify, final UnionRole role, final AdLoadListener loadListener) {
        // Chooses the plugin by whether TopOn is enabled for this activity and uses AdMob
        // otherwise. doApi's "loadAd" case bypasses this and takes the platform from its JSON.
        Logger.print("Method - loadAd");
        if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().loadAd(activity, identify, role, loadListener);
        } else {
            PluginAdmob.getInstance().loadAd(activity, identify, role, loadListener);
        }

    }

    @Override
    public void logEvent(Context context, String eventName) {
        Logger.print("Method - logEvent");
        logEvent(context, eventName, null);
    }

    @Override
    public void logEvent(Context context, String eventName, UnionEventParams unionEventParams) {
        Logger.print("Method - logEvent");
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }
        SDKTrackManager.getInstance().trackEvent(context, eventName, unionEventParams);

    }

    @Override
    public void logEventOnlySelf(Context context, String eventName) {
        Logger.print("Method - logEventOnlySelf");
        logEventOnlySelf(context, eventName, null);
    }

    @Override
    public void logEventOnlySelf(Context context, String eventName, UnionEventParams unionEventParams) {
        Logger.print("Method - logEventOnlySelf");
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }

        SDKTrackManager.getInstance().logEventOnlySelf(context, eventName, unionEventParams);

    }

    @Override
    public void logout(Activity activity, Dispatcher<None> callback) {
        Logger.print("Method - logout");
        if (!locker.allowClick("logout"))
            return;
        UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<None>>() {
                });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.print("Method - onActivityResult");
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.print("Method - onDestroy");
        ChannelManager.getInstance().onDestroy(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        Logger.print("Method - onKeyDown");
        return ChannelManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.print("Method - onNewIntent");
        ChannelManager.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        Logger.print("Method - onPause");
        ChannelManager.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.print("Method - onRestart");
        ChannelManager.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.print("Method - onResume");
        ChannelManager.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Logger.print("Method - onStart");
        ChannelManager.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Logger.print("Method - onStop");
        ChannelManager.getInstance().onStop(activity);
    }

    public void openStoreSubscriptions(Activity activity, String skuId) {
        Logger.print("Method - openStoreSubscriptions");
    }

    @Override
    public void openUrl(final Activity activity, String url, final UnionRole role) {
        Logger.print("Method - openUrl");
        AuthManager.persistedUnionRole(activity, role);
        final UnionUser localUser = AuthManager.currentLoginUser(activity);
        if (localUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("openUrl")) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://questionnaire") || url.startsWith("https://questionnaire"))) {
                try {
                    url = url + (url.contains("?") ? "&token=" : "?token=")
                            + AuthManager.currentLoginUser(activity).getSourceToken()
                            + "&user_id=" + localUser.getUserId()
                            + "&server_id=" + role.getServerId()
                            + "&role_id=" + role.getRoleId()
                            + "&server_name=" + URLEncoder.encode(role.getServerName(), "UTF-8")
                            + "&role_name=" + URLEncoder.encode(role.getRoleName(), "UTF-8")
                            + "&open_source=sdk";
                } catch (Exception e) {
                    Toaster.show(activity, e.getMessage());
                    return;
                }
            }
            Logger.print("Method - openUrl", url);
            WebViewDialogManager.getInstance().openUrl(activity, url);
        }
    }


    @Override
    public void pageHelper(final Activity activity, final UnionPay unionPay, final Dispatcher<None> callback) {
        Logger.print("Method - pageHelper");
        if (!locker.allowClick("pageHelper"))
            return;
        UnionConfig config = ConfigStorage.getCfg();
        if (config == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            DispatcherManager.getInstance().onFailure(callback, -1, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtPyUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            DispatcherManager.getInstance().onFailure(callback, -1, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        UnionUser localUser = AuthManager.currentLoginUser(activity);
        if (localUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            DispatcherManager.getInstance().onFailure(callback, -1, "Sorry, please login again");
            return;
        }

        if (config.isCanRecharge()) {
            String webUrl = null;
            try {
                // Query built from the stored game language, m=1, game ID, user ID, server and
                // role, role level, SKU, currency and amount. Only the server name, role name and
                // SKU description are URL-encoded. The amount is Java's double text, so 5 appears
                // as "5.0".
                webUrl = config.getGtPyUrl() + (config.getGtPyUrl().contains("?") ? "&l=" : "?l=") +
                        LanguageStorage.getGameLanguage(activity) +
                        "&m=1" + "&g=" + MetaData.getInstance(activity).getGameId() + "&u=" + localUser.getUserId() +
                        "&sid=" + unionPay.getServerId() +
                        "&rid=" + unionPay.getRoleId() +
                        "&sn=" + URLEncoder.encode(unionPay.getServerName(), "UTF-8") +
                        "&rn=" + URLEncoder.encode(unionPay.getRoleName(), "UTF-8") +
                        "&rl=" + unionPay.getRoleLevel() +
                        "&sku_id=" + unionPay.getSkuId() +
                        "&sku_name=" + URLEncoder.encode(unionPay.getSkuDesc(), "UTF-8") +
                        "&currency=" + unionPay.getCurrency() +
                        "&amount=" + unionPay.getAmount();
            } catch (Exception e) {
                DispatcherManager.getInstance().onFailure(callback, -1, e.getMessage());
                return;
            }
            Log.e("TAG", "pageHelper: " + webUrl);
            WebViewDialogManager.getInstance().openUrl(activity, webUrl);
        }
    }

    @Override
    public void purchase(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - purchase");
        if (!locker.allowClick("purchase"))
            return;
        String packageType = MetaData.getInstance(activity).getValue("UNION_PACKAGE_TYPE");

        if (TextUtils.isEmpty(packageType)) {
            a(activity, unionPay, callback);
        } else {
            if (TextUtils.equals(packageType, "1")) {
                if (unionPay == null) {
                    Toaster.show(activity, "unionPResult is null,please try it again.");
                    return;
                }
                // Loading UI is shown and dismissed on the UI thread because checkPst callbacks
                // may arrive on another thread. Every outcome dismisses it before routing on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewManager.showLoading(activity);
                    }
                });
                UnionHttpApi.checkPst(activity, new CheckPstRequest(unionPay.getSkuId(), unionPay.getAmount(), unionPay.getCurrency(),
                                unionPay.getServerId(), unionPay.getServerName(), unionPay.getRoleId(), unionPay.getRoleName()),
                        new DispatcherCallback<PstResult>() {
                            @Override
                            public void onSuccess(String msg, PstResult data) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });
                                // psts "2" goes to b and "3" to pstHelper. Anything else goes to
                                // a, including a null body, an empty value, a failure and an
                                // error.
                                if (data == null || TextUtils.isEmpty(data.psts)) {
                                    a(activity, unionPay, callback);
                                    return;
                                }
                                switch (data.psts) {
                                    case "2":
                                        b(activity, unionPay, callback);
                                        break;
                                    case "3":
                                        pstHelper(activity, unionPay, data, callback);
                                        break;
                                    default:
                                        a(activity, unionPay, callback);
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });
                                a(activity, unionPay, callback);
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });
                                a(activity, unionPay, callback);

                            }
                        }, new TypeToken<Resp<PstResult>>() {
                });
            } else if (TextUtils.equals(packageType, "2")) {
                c(activity, unionPay, callback);
            } else {
                a(activity, unionPay, callback);
            }
        }
    }

    @Override
    public void b(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - b");
        if (!locker.allowClick("b"))
            return;
        UnionConfig config = ConfigStorage.getCfg();
        if (config == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        String userId = AuthManager.currentLoginUser(activity).getUserId();
        String authorization = AuthManager.currentLoginUser(activity).getToken();
        String gameId = MetaData.getInstance(activity).getGameId();
        // Language here comes from Device.getLanguage, not from LanguageStorage as in pageHelper.
        String gameLanguage = Device.getLanguage();
        String game_platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");

        // Double text, so 4.99 becomes "4.99" and 5 becomes "5.0" before encoding.
        String amount = "" + unionPay.getAmount();
        String currency = unionPay.getCurrency();
        String cpOrderId = unionPay.getCpOrderId();
        String ext = unionPay.getExt();
        String skuDesc = unionPay.getSkuDesc();
        String skuId = unionPay.getSkuId();
        String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");
        String roleId = unionPay.getRoleId();
        String roleName = unionPay.getRoleName();
        String serverId = unionPay.getServerId();
        String serverName = unionPay.getServerName();

        // URLEncoder.encode throws for a null value, so any missing field ends the call through
        // onError and opens nothing.
        try {
            userId = URLEncoder.encode(userId, "UTF-8");
            authorization = URLEncoder.encode(authorization, "UTF-8");
            gameId = URLEncoder.encode(gameId, "UTF-8");
            gameLanguage = URLEncoder.encode(gameLanguage, "UTF-8");
            game_platform = URLEncoder.encode(game_platform, "UTF-8");
            amount = URLEncoder.encode(amount, "UTF-8");
            skuDesc = URLEncoder.encode(skuDesc, "UTF-8");
            appId = URLEncoder.encode(appId, "UTF-8");
            currency = URLEncoder.encode(currency, "UTF-8");
            cpOrderId = URLEncoder.encode(cpOrderId, "UTF-8");
            ext = URLEncoder.encode(ext, "UTF-8");
            skuId = URLEncoder.encode(skuId, "UTF-8");
            roleId = URLEncoder.encode(roleId, "UTF-8");
            roleName = URLEncoder.encode(roleName, "UTF-8");
            serverId = URLEncoder.encode(serverId, "UTF-8");
            serverName = URLEncoder.encode(serverName, "UTF-8");
        } catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
            DispatcherManager.getInstance().onError(callback, e);
            return;
        }
        StringBuilder webUrl = new StringBuilder();
        webUrl.append(ConfigStorage.getCfg().getGtUrl());
        // Appends with "&" when gtUrl already has a query and with "?" otherwise. For example,
        // ".../p" becomes ".../p?userId=..." and ".../p?x=1" becomes ".../p?x=1&userId=...". The
        // two branches differ only in that first character.
        if (ConfigStorage.getCfg().getGtUrl().contains("?")) {

            webUrl.append(String.format("&userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s" +
                            "&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s" +
                            "&roleName=%s",
                    userId,
                    authorization,
                    gameId,
                    gameLanguage,
                    game_platform,
                    amount,
                    skuId,
                    skuDesc,
                    appId,
                    currency,
                    cpOrderId,
                    ext,
                    serverId,
                    serverName,
                    roleId,
                    roleName

            ));
        } else {
            webUrl.append(String.format("?userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s" +
                            "&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s" +
                            "&roleName=%s",

                    userId,
                    authorization,
                    gameId,
                    gameLanguage,
                    game_platform,
                    amount,
                    skuId,
                    skuDesc,
                    appId,
                    currency,
                    cpOrderId,
                    ext,
                    serverId,
                    serverName,
                    roleId,
                    roleName));

        }
        Log.d("TAG", "purchase: " + ConfigStorage.getCfg().getGtUrl());

        // Success is not reported through callback here; the opened page takes over the payment.
        WebViewDialogManager.getInstance().openUrl(activity, webUrl.toString());
    }

    @Override
    public void c(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - c");
    }

    public void pstHelper(Activity activity, UnionPay unionPay, PstResult pstResult, Dispatcher<JsonObject> callback) {
        // Pst's static activity and dispatcher are set before the locker check, so even a
        // throttled call replaces them.
        Logger.print("Method - pstHelper");
        Pst.setActivity(activity);
        Pst.setDispatcher(callback);
        if (!locker.allowClick("pstHelper"))
            return;
        // With no channel list to offer, the order goes to a instead of opening the channel
        // picker.
        if (pstResult == null || pstResult.pstChannelList == null || pstResult.pstChannelList.isEmpty()) {
            Log.e("TAG", "pstChannel is not available");
            a(activity, unionPay, callback);
            return;
        }
        try {
            // PstActivity receives the order as "unionPResult" and the check result as
            // "pstResult". Both types must be passable as Intent extras for these putExtra
            // overloads. A failed launch also goes to a.
            Intent intent = new Intent(activity, PstActivity.class);
            intent.putExtra("unionPResult", unionPay);
            intent.putExtra("pstResult", pstResult);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("TAG", "start PstActivity error");
            a(activity, unionPay, callback);
        }

    }

    @Override
    public void revokeAccount(Activity activity, Dispatcher<None> callback) {
        Logger.print("Method - revokeAccount");
        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (!locker.allowClick("revokeAccount"))
            return;
        UserCenter.launchRevokeAccount(activity, callback);
    }

    @Override
    public void sendGuardCode(Activity activity, String emailAddress, Dispatcher<None> callback) {
        Logger.print("Method - sendGuardCode");
        if (TextUtils.isEmpty(emailAddress)) {
            Toaster.show(activity, "Email is empty");
            return;
        }
        if (!locker.allowClick("sendGuardCode"))
            return;
        UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(emailAddress, "bind_email"),
                new DispatcherWithLoading<>(activity, callback),
                new TypeToken<Resp<None>>() {
                });
    }

    @Override
    public void share(final Activity activity, String actionType, SharePicture shareInfo, Dispatcher<None> callback) {
        Logger.print("Method - share");
        if (!locker.allowClick("share"))
            return;
        PluginManager.getInstance().share(activity, actionType, shareInfo, callback);

    }

    public void showAd(final Activity activity, final String identify, final UnionRole role, final AdListener adListener) {
        // Uses TopOn when it is enabled for this activity and AdMob otherwise, matching loadAd's
        // choice.
        Logger.print("Method - showAd");
        if (PluginTopOn.getInstance().enable(activity))
            PluginTopOn.getInstance().showAd(activity, identify, role, adListener);
        else {
            PluginAdmob.getInstance().showAd(activity, identify, role, adListener);
        }
    }

    @Override
    public void signIn(final Activity activity, Dispatcher<UnionUser> callback) {
        Logger.print("Method - signIn", isInit);
        if (!isInit) {
            DispatcherManager.getInstance().onFailure(callback, -1, "请在SDK初始化回调成功后再调用此接口");
            return;
        }
        if (!locker.allowClick("signIn"))
            return;
        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
        if (AuthManager.accessTokenIsExist(activity)) {
            DispatcherCallback<UnionUser> loginCallback = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser data) {
                    // Register tracking runs before the callback, and only when the server marks
                    // the account as newly created. The login-success event is tracked after the
                    // callback returns.
                    if (data.isCreate()) {
                        SDKTrackManager.getInstance().trackRegisterEvent(activity);
                    }
                    DispatcherManager.getInstance().onSuccess(callback, msg, data);
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");

                }

                @Override
                public void onError(Exception e) {
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                    DispatcherManager.getInstance().onError(callback, e);
                }

                @Override
                public void onFailure(int code, String msg) {
                    final String lastLoginType = Cache.getInstance().getFileCache(
                            activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                    Logger.print("Method - onFailure", lastLoginType);
                    // Code 101 after a visitor login silently retries as defaultLogin, so the
                    // caller sees that login's result instead of the 101. Other failures, or 101
                    // after a non-visitor login, are tracked and forwarded.
                    if (code == 101 && TextUtils.equals(lastLoginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                        defaultLogin(activity, callback);
                    } else {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                        DispatcherManager.getInstance().onFailure(callback, code, msg);
                    }
                }
            };
            UnionHttpApi.signInWithAccessToken(activity, new DispatcherWithLoading<>(activity, loginCallback),
                    new TypeToken<Resp<UnionUser>>() {
                    });
        } else {
            defaultLogin(activity, callback);
        }
    }

    @Override
    public void signInWithAccount(final Activity activity, String username, String password, Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - signInWithAccount");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toaster.show(activity, "username or password is empty");
            return;
        }
        if (!locker.allowClick("signInWithAccount"))
            return;

        DispatcherCallback<UnionUser> loginCallback = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                // Storing the account login type lets getSdkInfo report it and keeps signIn from
                // using the visitor fallback on code 101.
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_ACCOUNT);

                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }


            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }
        };
        UnionHttpApi.loginByUsernameAndPwd(activity,
                new SignInWithAccount(username, password),
                new DispatcherWithLoading<>(activity,
                        loginCallback),
                new TypeToken<Resp<UnionUser>>() {
                });
    }

    @Override
    public void signInWithGID(final Activity activity, Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - signInWithGID");
        if (!locker.allowClick("signInWithGID"))
            return;
        UserCenter.launchLoginUserCenterUI(activity, new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }
        });
    }

    @Override
    public void signInWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signInWithThird");

        if (!type.equals("facebook") && !type.equals("google") &&
                !type.equals("pgs") && !type.equals("vk")) {
            Toaster.show(activity, type + " Login is not support yet");
            return;
        }
        if (!locker.allowClick("signInWithThird"))
            return;

        DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, type);
                DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, e);
            }


            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
            }
        };
        DispatcherSuccess<JsonObject> thirdCallback = new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                Log.e("TAG", "onSuccess: " + data);
                // "pgs" and "vk" send a one-field JSON string through signInWithBindThird, holding
                // the code or the open_id. The other types send openId and openUserInfo through
                // signInWithThird. A missing payload field throws inside this plugin callback.
                if (TextUtils.equals("pgs", type)) {
                    UnionHttpApi.signInWithBindThird(activity, new LoginWithBindThird(type, "{\"code\":\"" + data.get("code").getAsString() + "\"}"),
                            new DispatcherWithLoading<>(activity, dispatcher),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                } else if (TextUtils.equals("vk", type)) {
                    UnionHttpApi.signInWithBindThird(activity, new LoginWithBindThird(type, "{\"open_id\":\"" + data.get("openId").getAsString() + "\"}"),
                            new DispatcherWithLoading<>(activity, dispatcher),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                } else {
                    String openId = data.get("openId").getAsString();
                    String openUserInfo = data.get("openUserInfo").getAsString();
                    SignInWithThird requestThird = new SignInWithThird(type, openId, openUserInfo);
                    UnionHttpApi.signInWithThird(activity, requestThird,
                            new DispatcherWithLoading<>(activity, dispatcher),
                            new TypeToken<Resp<UnionUser>>() {
                            });
                }
            }
        };
        switch (type) {
            case "google":
                PluginFirebase.getInstance().login(activity, thirdCallback);
                break;
            case "facebook":
                PluginFacebook.getInstance().login(activity, thirdCallback);
                break;
            case "vk":
                PluginVK.getInstance().login(activity, thirdCallback);
                break;
            case "pgs":
            default:
                PluginPlayGames.getInstance().login(activity, thirdCallback);
                break;
        }
    }

    @Override
    public void signInWithVisitor(Activity activity, Dispatcher<UnionUser> dispatcher) {
        defaultLogin(activity, dispatcher);
    }

    @Override
    public void startCustomService(Activity activity, UnionRole info) {
        Logger.print("Method - startCustomService");
        AuthManager.persistedUnionRole(activity, info);
        final UnionConfig config = ConfigStorage.getCfg();
        if (config == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (!locker.allowClick("startCustomService"))
            return;

        WebViewDialogManager.getInstance().openCs(activity);
    }

    @Override
    public void startProfile(final Activity activity, UnionRole info,
                             Dispatcher<UnionUser> changeOtherUserCallback,
                             Dispatcher<UnionUser> bindGIdCallback,
                             Dispatcher<None> logoutCallback) {
        Logger.print("Method - startProfile");
        if (!locker.allowClick("startProfile"))
            return;

        AuthManager.persistedUnionRole(activity, info);
        AuthManager.setUserCenterRole(info);
        UserCenter.launchProfileUserCenterUI(activity, new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                DispatcherManager.getInstance().onSuccess(changeOtherUserCallback, msg, data);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(changeOtherUserCallback, e);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(changeOtherUserCallback, code, msg);
            }
        }, bindGIdCallback, logoutCallback);
    }

    public void startStore(Activity activity, String type, Dispatcher<None> callback) {
        Logger.print("Method - startStore");
    }

    @Override
    public void subscribe(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback) {
        Logger.print("Method - subscribe");
    }

    @Override
    public void trackRole(Activity activity, UnionRole info, HashMap<String, String> parameters) {
        Logger.print("Method - trackRole");

        LogManager.getInstance().setRole(info);

        // Tracking failures are caught and logged so they cannot stop the role upload that
        // follows.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("request_status", "call");
            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(),
                    "sdk_track_role", map);
        } catch (Exception e) {
            Log.i("TAG", "Catch trackRole Exception");
        }

        AuthManager.persistedUnionRole(activity, info);
        String uiVersion = "";
        // Only the UI_VERSION entry is used; a missing, null or empty value leaves uiVersion as
        // "".
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                if (key.equals("UI_VERSION") && !TextUtils.isEmpty(parameters.get(key))) {
                    uiVersion = parameters.get(key);
                }
            }
        }
        UnionHttpApi.uploadRoleInfo(activity, new UploadRoleInfo(info.getServerId(),
                        info.getServerName(), info.getRoleId(), info.getRoleName(), uiVersion,
                        AuthManager.currentLoginUser(activity).getUserId()), new DispatcherCallback<None>() {
                    @Override
                    public void onSuccess(String msg, None data) {
                        Log.i("UnionSDK", "Game Role success");
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("request_status", "error");
                            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(),
                                    "sdk_track_role", map);
                        } catch (Exception ex) {
                            Log.i("TAG", "Catch trackRole Exception");
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("request_status", "failure");
                            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(),
                                    "sdk_track_role", map);
                        } catch (Exception e) {
                            Log.i("TAG", "Catch trackRole Exception");
                        }
                    }
                },
                new TypeToken<Resp<None>>() {
                });

        // Runs right after the request is queued, without waiting for the upload result.
        PluginFirebase.getInstance().relationRole(activity);
    }


    @Override
    public void uploadCloudMessageToken(final Activity activity, Dispatcher<None> callback) {
        Logger.print("Method - uploadCloudMessageToken");
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (!locker.allowClick("uploadCloudMessageToken"))
            return;
        PluginManager.getInstance().uploadFirebaseToken(activity.getApplicationContext(), user.getUserId(), callback);
    }

    public void uploadHbLogs(Activity activity) {
        Logger.print("Method - uploadHbLogs");
    }

    @Override
    public void closeHBLogs(Activity activity) {
        Logger.print("Method - closeHBLogs");
        LogManager.getInstance().stopHeartbeat();
    }

    @Override
    public void dispatchTouchEvent(Activity activity, MotionEvent ev) {
        HeartbeatLogManager.getInstance().saveMotionEvent(ev.getAction(), ev.getX(), ev.getY(), System.currentTimeMillis());
    }

}
