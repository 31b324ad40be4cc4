/*
 * Static entry points for Firebase features: analytics and consent through the TrackEvent
 * singleton, Google sign-in through GoogleSignIn, messaging topics through FirebaseMessaging, and
 * token and Play Services helpers through AdditionalFeatures. Arguments are checked before
 * delegating. Empty event names, a zero amount or an empty currency throw
 * IllegalArgumentException, while empty topic names only show a toast. init() sets up FirebaseApp
 * and, only when that returns an app, fetches the app instance id and applies the all-granted
 * initial consent.
 */
package com.dalrevex.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

public class UnionFirebase {
    public static final String TAG = "plugin-firebase";

    public static String firebaseToken() {
        return AdditionalFeatures.firebaseToken();
    }

    /**
     * Asynchronous: the instance id is saved to Device only when the task succeeds, with a null
     * result stored as an empty string; a failure is only logged.
     */
    public static void getAppInstanceId(Context context) {
        TrackEvent.getInstance().getAppInstanceId(context, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                Logger.print("UnionFirebase - onComplete", task.isSuccessful(), task.isSuccessful() ? task.getResult() : task.getException());
                if (task.isSuccessful()) {
                    Device.setAppInstanceId(task.getResult() == null ? "" : task.getResult());
                }
            }
        });
    }

    public static void init(Context context) {
        // FirebaseApp.initializeApp returns null when no Firebase options can be loaded for the
        // app, and then the rest of the setup is skipped.
        FirebaseApp app = FirebaseApp.initializeApp(context);
        if (app != null) {
            AdditionalFeatures.firebaseToken();
            getAppInstanceId(context);
            // Grants all four consent types; a later setConsent call with a list overrides this.
            setInitConsent(context);
            Logger.print("GT_VERSION", "com.dalrevex.sdk.firebase", "3.3.31");
        }
    }

    /**
     * Throws before any sign-in starts when the client id is null or empty.
     */
    public static void login(Activity activity, String firebaseClientId, GoogleSignIn.SignInCallback signInCallback) {
        if (TextUtils.isEmpty(firebaseClientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        GoogleSignIn.getInstance().login(activity, firebaseClientId, signInCallback);
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(activity);
    }

    /**
     * Forwards results so GoogleSignIn can finish a login started by login().
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void setConsent(Context context, List<ConsentModeItemRequest> list) {
        TrackEvent.getInstance().setConsent(context, list);
    }

    public static void setInitConsent(Context context) {
        TrackEvent.getInstance().setInitConsent(context);
    }

    public static void subscribe(Activity activity, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> paramMap) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance().trackEvent(context, eventName, paramMap);
    }

    /**
     * Only a zero amount is rejected; a negative amount passes, and value is not checked at all.
     * For example, amount 0.0 with currency "USD" throws.
     */
    public static void trackPreRevenueEvent(Context context, String eventName, double amount, String currency,
                                            double value, HashMap<String, Object> param) {
        if (TextUtils.isEmpty(eventName)){
            throw new IllegalArgumentException("Event name is empty");
        }
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackPreRevenueEvent(context, eventName, amount, currency, value, param);
    }

    public static void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (TextUtils.isEmpty(eventName)){
            throw new IllegalArgumentException("Event name is empty");
        }
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency);
    }

    /**
     * No argument check here; TrackEvent skips the event when its eventValue is empty.
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent sdkSpecialEvent,
                                         HashMap<String, Object> paramMap) {

        TrackEvent.getInstance().trackSpecialEvent(context, sdkSpecialEvent, paramMap);
    }

    /**
     * Unlike trackRevenueEvent, the event name is not checked, and TrackEvent also sends this
     * event without its name check.
     */
    public static void trackSpecialRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (amount == 0 || TextUtils.isEmpty(currency)){
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackSpecialRevenueEvent(context, eventName, amount, currency);
    }

    /**
     * Same topic check as subscribe, so an empty topic is never sent to FirebaseMessaging.
     */
    public static void unsubscribe(Activity activity, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
