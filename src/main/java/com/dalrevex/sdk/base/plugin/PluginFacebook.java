/*
 * Bridges the SDK's plugin calls to the Facebook wrapper classes, running each action through
 * PluginBase.enableDoing so nothing happens unless the base dependency check has passed. One
 * lazily created instance serves initialisation, login, sharing and event tracking. Login reads
 * the Facebook application id from meta-data. Depending on MetaData.isWamGb(), it then either
 * reports the signed-in user directly or first fetches a business token and a business id, storing
 * them in WamStorage before reporting. Results reach callers through DispatcherManager. Some event
 * names are remapped to Facebook fb_mobile_ standard events, each sent alongside a fixed custom
 * name.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.facebook.share.FacebookShare;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.WamStorage;

import java.util.HashMap;

public class PluginFacebook extends PluginBase {

    /**
     * Singleton holder, filled by getInstance on first use.
     */
    private static PluginFacebook INSTANCE;

    private PluginFacebook(Context context) {
        super(context);
    }

    /**
     * Same double-checked lazy creation as the other plugins, using the application context from
     * LifecycleCallback.CREATE at the first call.
     */
    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.facebook.UnionFacebook";
    }

    /**
     * No meta-data is needed to enable this plugin; the Facebook application id is checked only
     * inside login.
     */
    @Override
    public boolean enable(Context context) {
        return super.enable(context);
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginFacebook", "initApplication doing");
                Context context = application.getApplicationContext();
                // UNION_ENV values "sandbox" and "feature" set debug mode; any other or missing
                // value leaves it off.
                String env = MetaData.getInstance(context).getValue("UNION_ENV");
                boolean isDebug = false;
                if ("sandbox".equals(env) || "feature".equals(env)) {
                    isDebug = true;
                }
                UnionFacebook.init(context, isDebug);
            }
        });
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // A missing id shows a toast and returns without calling iDispatcherCallback, so
                // the caller receives neither success nor failure.
                String facebookId = MetaData.getInstance(activity).getValue("com.facebook.sdk.ApplicationId");
                if (TextUtils.isEmpty(facebookId)) {
                    Toaster.show(activity, "Facebook Id is not set");
                    return;
                }
                FacebookSignIn.SignInCallback signInCallback;
                // The isWamGb branch adds the business-token and business-id steps after sign-in;
                // the other branch reports success straight after sign-in.
                if (MetaData.getInstance(activity).isWamGb()) {
                    signInCallback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onFailure(String message) {
                            Toaster.show(activity, message);
                            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, message);
                        }

                        @Override
                        public void onSuccess(String openId, JsonObject jsonObject) {
                            // signInBean is built before the token request, so both outcomes of
                            // that request report the same openId and the raw user-info JSON as a
                            // string.
                            JsonObject signInBean = new JsonObject();
                            signInBean.addProperty("openId", openId);
                            signInBean.addProperty("openUserInfo", jsonObject.toString());
                            UnionFacebook.requestBusinessToken(activity, openId, jsonObject, new FacebookSignIn.SignInCallback() {

                                @Override
                                public void onFailure(String message) {
                                    // A failed token request still counts as a successful login,
                                    // with no token or business id stored.
                                    DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", signInBean);
                                }

                                @Override
                                public void onSuccess(String openId, JsonObject jsonObject) {
                                    // The token is stored only when the response has a
                                    // businessToken field. The business-id request follows either
                                    // way, and login success is reported after the id is stored;
                                    // if that request fails, the login fails.
                                    if (jsonObject.has("businessToken")) {
                                        String businessToken = jsonObject.get("businessToken").getAsString();
                                        WamStorage.setFacebookBusinessToken(activity, businessToken);
                                    }
                                    UnionFacebook.requestBusinessId(activity, new FacebookSignIn.FetchAppsCallback() {
                                        @Override
                                        public void onFailure(String message) {
                                            Toaster.show(activity, message);
                                            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, message);
                                        }

                                        @Override
                                        public void onSuccess(String businessId) {
                                            WamStorage.setFacebookBusinessId(activity, businessId);
                                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", signInBean);
                                        }
                                    });
                                }
                            });

                        }
                    };
                } else {
                    signInCallback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onFailure(String message) {
                            // Sign-in failure shows the message and reports failure with code -1,
                            // the same code the isWamGb branch uses.
                            Toaster.show(activity, message);
                            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, message);
                        }

                        @Override
                        public void onSuccess(String openId, JsonObject jsonObject) {
                            JsonObject signInBean = new JsonObject();
                            signInBean.addProperty("openId", openId);
                            signInBean.addProperty("openUserInfo", jsonObject.toString());
                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", signInBean);
                        }
                    };
                }
                // Both callbacks are prepared before this single login call; which one runs
                // depends only on the isWamGb check above.
                UnionFacebook.login(activity, facebookId, signInCallback);

            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // While the plugin is enabled, every activity result is forwarded unfiltered; the
                // activity itself is not passed on.
                UnionFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void relationThirdId(Context context, String url, String userId) {
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
        // Enablement is checked with the application context. The events map is set only from a
        // non-empty facebook list, and a null body or list leaves it untouched.
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                if (eventBody != null && eventBody.facebook != null && eventBody.facebook.size() > 0) {
                    TrackEvent.getInstance(activity).setEventsMap(eventBody.facebook);
                }
            }
        });
    }

    public void share(Activity activity, SharePicture sharePicture, Dispatcher<None> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Failures are reported with code 3685 and the share message. Success passes the
                // share message with an empty None body.
                FacebookShare.getInstance().share(activity, sharePicture, new ShareCallback() {
                    @Override
                    public void onFailure(String message) {
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, 3685, message);
                    }

                    @Override
                    public void onSuccess(String message) {
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, new None());
                    }
                });
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty map, so only the three-argument overload performs the enable
        // check and the name mapping.
        trackEvent(context, eventName, new HashMap<>(0));
    }


    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // A null eventName makes this switch throw NullPointerException. Each mapped name
                // sends two events in order. For example, "open_pay_interface" sends
                // fb_mobile_initiated_checkout then open_pay_interface, and
                // "complete_registration" sends fb_mobile_complete_registration then
                // adjustguest_reg, so that name itself is never sent. Unlisted names are sent
                // unchanged.
                switch (eventName) {
                    case "adjustgust_reg":
                    case "adjustguest_reg":
                    case "complete_registration":
                        UnionFacebook.trackEvent(context, "fb_mobile_complete_registration", paramsMap);
                        UnionFacebook.trackEvent(context, "adjustguest_reg", paramsMap);
                        break;
                    case "initiated_checkout":
                    case "open_pay_interface":
                        UnionFacebook.trackEvent(context, "fb_mobile_initiated_checkout", paramsMap);
                        UnionFacebook.trackEvent(context, "open_pay_interface", paramsMap);
                        break;
                    case "complete_tutorial":
                        UnionFacebook.trackEvent(context, "fb_mobile_tutorial_completion", paramsMap);
                        UnionFacebook.trackEvent(context, "complete_tutorial", paramsMap);
                        break;
                    default:
                        UnionFacebook.trackEvent(context, eventName, paramsMap);
                }

            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double currencyAmount, String currency, double revenueAmount, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // currencyAmount is the amount sent, together with currency and paramsMap.
                UnionFacebook.trackPreRevenueEvent(context, currencyAmount, currency, paramsMap);
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> paramsMap) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    if (paramsMap != null) {
                       // Writes into the caller's map, so the entry remains after the call; an
                       // event named "x" adds x=1. A null map skips the put, but the event is
                       // still tracked with that null map.
                       paramsMap.put(event.eventName,1);
                    }
                    UnionFacebook.trackSpecialEvent(context, event, paramsMap);
                }else {
                    Log.e("TAG", "facebook trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }


    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // unionPay must be non-null; only its amount and currency reach the wrapper.
                UnionFacebook.trackRevenueEvent(context, unionPay.getAmount(), unionPay.getCurrency());
            }
        });
    }
}
