/*
 * Forwards the SDK's lifecycle, analytics, consent, Google sign-in and push-token calls to
 * UnionFirebase, with each body run inside the base class's enableDoing. One shared instance is
 * built lazily from the application context held by LifecycleCallback.CREATE. The three token
 * methods read the Firebase token, build a file-cache key from the user (and role) plus the token,
 * and post the token through UnionHttpApi.uploadFirebaseToken. A successful post writes true under
 * that key, and relationThirdId and relationRole check that flag to skip repeat uploads.
 * setConsent updates the Device grant flags before passing the full list on.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.UploadFirebaseToken;

import java.util.HashMap;
import java.util.List;

public class PluginFirebase extends PluginBase {

    private static PluginFirebase INSTANCE;

    private PluginFirebase(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each building an instance. The plugin holds the application context,
     * never the caller's Activity.
     */
    public static PluginFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFirebase.class) {
                if (INSTANCE == null) {
                    Context applicationContext = LifecycleCallback.CREATE.getApplicationContext();
                    INSTANCE = new PluginFirebase(applicationContext);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        // Fully qualified name of the UnionFirebase class that this plugin forwards to, handed to
        // the base class.
        return "com.dalrevex.sdk.firebase.UnionFirebase";
    }


    @Override
    public void initApplication(Application application, Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {

        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginFirebase", "initApplication doing");
                UnionFirebase.init(application.getApplicationContext());
            }
        });
    }

    @Override
    public void preLoad(Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.firebaseToken();
            }
        });
    }

    @Override
    public void trackEvent(Context context, final String eventName) {
        // The empty map (initial capacity 0) means the three-argument overload always receives a
        // non-null params map from this path.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.trackEvent(context, eventName, params);
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, final SDKSpecialEvent event, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // A null event is only logged and nothing is sent. Otherwise the event's own name
                // is written into the caller's map with value 1 before forwarding, so that map is
                // changed in place. A null params map is forwarded as null.
                if (event != null) {
                    if (params != null) {
                        params.put(event.eventName, 1);
                    }
                    UnionFirebase.trackSpecialEvent(context, event, params);
                } else {
                    Log.e("TAG", "firebase trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }


    @Override
    public void trackPreRevenueEvent(Context context, final String eventName, final double value, final String currencyType, final double cost, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.trackPreRevenueEvent(context, eventName, value, currencyType, cost, params);
            }
        });
    }

    @Override
    public void trackRevenueEvent(final Context context, final String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only the amount and currency of the payment reach Firebase.
                UnionFirebase.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency());
            }
        });
    }

    public void setConsent(final Context context, final List<ConsentModeItemRequest> consentModeItemRequestList) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // For both known consent types, value 2 sets the grant flag and any other value
                // clears it. Types other than these two change no flag, but the whole list still
                // goes to UnionFirebase below.
                for (ConsentModeItemRequest item : consentModeItemRequestList) {
                    if (TextUtils.equals(item.type, "ad_storage")) {
                        Device.setIsGrantedAdStorage(item.value == 2);
                        if (item.value == 2) {
                            // Granting ad storage also pushes a freshly built InstallLog to
                            // LogManager.
                            LogManager.getInstance().updateUploadInstalls(context, new InstallLog(context));
                        }
                    } else if (TextUtils.equals(item.type, "analytics_storage")) {
                        Device.setIsGrantedAnalyticsStorage(item.value == 2);
                    }
                }

                // The Device flags are already updated at this point. The app instance id is then
                // requested again so it reflects the new consent.
                UnionFirebase.setConsent(context, consentModeItemRequestList);
                UnionFirebase.getAppInstanceId(context);
            }
        });
    }

    public void setInitConsent(final Context context) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.setInitConsent(context);
                UnionFirebase.getAppInstanceId(context);
            }
        });
    }

    @Override
    public void relationThirdId(final Context context, final String url, final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // A null or empty token ends the call with nothing sent.
                String token = UnionFirebase.firebaseToken();
                if (!TextUtils.isEmpty(token)) {
                    // For example, userId "42" and token "abc" give the key "firebase-42-abc", so
                    // a new token or a new user yields a new key.
                    final String key = String.format("firebase-%s-%s", userId, token);
                    // The cached flag is checked only for the token-refresh URL, so every other
                    // URL uploads each time.
                    if (url.contains("/api/v1/tokenRefresh")) {
                        if (Cache.getInstance().getFileCache(context).readBoolean(key, false)) {
                            return;
                        }
                    }

                    Log.e("UnionSDK", "Upload firebase token : " + token);
                    UnionRole role = AuthManager.currentLoginRole();

                    //上报
                    DispatcherSuccess<None> successCallback = new DispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String msg, None other) {
                            // The flag is written only on success, so a failed upload leaves the
                            // key unset and a later call tries again.
                            Cache.getInstance().getFileCache(context).writeBoolean(key, true);
                        }
                    };
                    UnionHttpApi.uploadFirebaseToken(context,
                            new UploadFirebaseToken(userId, role.getServerId(), role.getRoleId(), token),
                            successCallback, new TypeToken<Resp<None>>() {
                            });

                }
            }
        });
    }

    /**
     * Unlike relationThirdId, this path never reads the cache flag. It uploads every time and
     * reports the outcome to the caller's dispatcher.
     */
    public void uploadToken(final Context context, final String userId, final Dispatcher<None> dispatcherCallback) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                String token = UnionFirebase.firebaseToken();
                if (!TextUtils.isEmpty(token)) {
                    final String key = String.format("firebase-%s-%s", userId, token);
                    Log.e("UnionSDK", "Upload firebase token : " + token);
                    UnionRole role = AuthManager.currentLoginRole();

                    //上报
                    DispatcherCallback<None> successCallback = new DispatcherCallback<None>() {
                        @Override
                        public void onSuccess(String msg, None other) {
                            Cache.getInstance().getFileCache(context).writeBoolean(key, true);
                            // Success is reported with the message "success" and a null payload.
                            DispatcherManager.getInstance().onSuccess(dispatcherCallback, "success", null);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The server's failure code is dropped and the caller always receives
                            // -1 together with the message.
                            DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, message);

                        }

                        @Override
                        public void onError(Exception e) {
                            DispatcherManager.getInstance().onError(dispatcherCallback, e);

                        }
                    };
                    UnionHttpApi.uploadFirebaseToken(context,
                            new UploadFirebaseToken(userId, role.getServerId(), role.getRoleId(), token),
                            successCallback, new TypeToken<Resp<None>>() {
                            });

                } else {
                    // An empty token is reported as a failure with code -1, so the caller is
                    // always answered.
                    DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "firebase token is empty");

                }
            }
        });
    }

    @Override
    public void initActivity(Activity activity, final SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Only a non-empty firebase event map replaces TrackEvent's mapping. A null or
                // empty one keeps whatever was set before.
                if (eventBody != null && eventBody.firebase != null && eventBody.firebase.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.firebase);
                }
            }
        });
    }

    @Override
    public boolean enable(final Context context) {
        return super.enable(context);

    }

    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // On failure the error text is shown as a toast and passed on with code -1. On
                // success the account id and profile are packed into one JSON object for the
                // caller.
                GoogleSignIn.SignInCallback signInCallback = new GoogleSignIn.SignInCallback() {
                    @Override
                    public void onFailure(String err) {
                        Toaster.show(activity, err);
                        //登录失败回调
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, err);
                    }

                    @Override
                    public void onSuccess(String id, JsonObject info) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("openId", id);
                        // The profile is stored as its JSON text in a string property, not as a
                        // nested object.
                        jsonObject.addProperty("openUserInfo", info.toString());
                        //登录成功回调
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                    }
                };

                // The Google client id comes from the manifest metadata key FIREBASE_CLIENT_ID.
                final String googleClientId = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                UnionFirebase.login(activity, googleClientId, signInCallback);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // The sign-in flow's result comes back through the Activity, so forwarding it here
                // lets UnionFirebase finish the login started above.
                UnionFirebase.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void relationRole(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionRole role = AuthManager.currentLoginRole();
                UnionUser user = AuthManager.currentLoginUser(activity);

                // All three ids are needed because each one is part of both the upload body and
                // the cache key.
                if (TextUtils.isEmpty(role.getServerId()) || TextUtils.isEmpty(role.getRoleId()) || TextUtils.isEmpty(user.getUserId())) {
                    return;
                }

                String token = UnionFirebase.firebaseToken();
                if (!TextUtils.isEmpty(token)) {
                    // For example, user "42", server "s1", role "r7" and token "abc" give
                    // "firebase-42-s1-r7-abc". Each role is therefore uploaded at most once per
                    // token, and this key never matches the shorter keys used above.
                    final String key = String.format("firebase-%s-%s-%s-%s", user.getUserId(),
                            role.getServerId(), role.getRoleId(), token);
                    boolean relationRole = Cache.getInstance().getFileCache(activity).readBoolean(key, false);

                    if (!relationRole) {
                        //上报
                        DispatcherSuccess<None> successCallback = new DispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String msg, None other) {
                                Cache.getInstance().getFileCache(activity).writeBoolean(key, true);

                            }
                        };
                        UnionHttpApi.uploadFirebaseToken(activity,
                                new UploadFirebaseToken(user.getUserId(), role.getServerId(), role.getRoleId(), token),
                                successCallback, new TypeToken<Resp<None>>() {
                                });
                    }

                }

            }
        });
    }

}
