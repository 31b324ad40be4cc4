/*
 * Exposes the Facebook integration as static calls that check their arguments and then forward to
 * the sign-in, share and event-tracking singletons. Hosts must route activity results through
 * onActivityResult so that pending logins and shares complete. Plain and special event tracking
 * depends on the SDK being initialized, normally by init; otherwise those calls upload a
 * not-initialized log instead of logging the event.
 */
package com.dalrevex.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn.FetchAppsCallback;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn.SignInCallback;
import com.dalrevex.sdk.facebook.share.FacebookShare;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

public class UnionFacebook {

    public static final String TAG = "plugin-facebook";

    /**
     * Initializes the SDK only once, but reapplies the debug flag and the logging behavior on
     * every call. The context must be the Application, because activateApp receives it through a
     * cast that throws ClassCastException for an Activity or any other Context.
     */
    public static void init(Context context, boolean debug) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        FacebookSdk.setIsDebugEnabled(debug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.activateApp((Application) context);
        // Prints this plugin's version next to the version reported by the Facebook SDK.
        Logger.print("GT_VERSION", "com.dalrevex.sdk.facebook", "3.3.31", "SDK_VERSION", FacebookSdk.getSdkVersion());
    }

    /**
     * A null or empty appId throws IllegalArgumentException before any SDK call is made.
     */
    public static void login(Activity activity, String appId, SignInCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        }
        FacebookSignIn.getInstance().login(activity, appId, callback);
    }

    /**
     * Both handlers receive every result. The sign-in side passes it to its CallbackManager, which
     * is what completes a pending login. The share side goes first: the sign-in side's manager
     * would otherwise finish a pending share without the share's callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivers the comma-joined business ids through the callback; a current access token is
     * required, which means an earlier successful login.
     */
    public static void requestBusinessId(Activity activity, FetchAppsCallback callback) {
        FacebookSignIn.getInstance().requestBusinessId(activity, callback);
    }

    /**
     * The business token is added to the caller's jsonObject, which is then passed back through
     * the callback.
     */
    public static void requestBusinessToken(final Activity activity, final String openId, final JsonObject jsonObject, final SignInCallback callback) {
        FacebookSignIn.getInstance().requestBusinessToken(activity, openId, jsonObject, callback);
    }

    public static void share(Activity activity, SharePicture sharePicture, ShareCallback shareCallback) {
        FacebookShare.getInstance().share(activity, sharePicture, shareCallback);
    }

    /**
     * Only an empty name is rejected here; names that pass this check can still be dropped by
     * TrackEvent's own name filter, which only logs a message.
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> attributes) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }

        TrackEvent.getInstance(context).trackEvent(eventName, attributes);
    }

    public static void trackEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }

        TrackEvent.getInstance(context).trackEvent(eventName, null);
    }

    /**
     * Only an amount of exactly zero is rejected, so negative amounts pass. The currency code
     * reaches Currency.getInstance later, which throws for a code that is not ISO 4217.
     */
    public static void trackPreRevenueEvent(Context context, double revenue, String currencyType, HashMap<String, Object> payload) {
        if (revenue == 0 || TextUtils.isEmpty(currencyType)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackPreRevenueEvent(revenue, currencyType, payload);
    }

    public static void trackRevenueEvent(Context context, double revenue, String currencyType) {
        if (revenue == 0 || TextUtils.isEmpty(currencyType)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackRevenueEvent(revenue, currencyType);
    }

    /**
     * No argument check is made here; a special event with an empty value is logged as invalid and
     * dropped inside TrackEvent.
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> payload) {
        TrackEvent.getInstance(context).trackSpecialEvent(context, specialEvent, payload);
    }
}
