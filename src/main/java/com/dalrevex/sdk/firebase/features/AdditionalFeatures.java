/*
 * Caches the FCM registration token in static fields and passes activities on to Play services'
 * repair prompt. firebaseToken starts an asynchronous fetch and returns at once, so callers get ""
 * until the completion listener stores a token. Later calls return the cached value, and the
 * fetching flag keeps repeated calls from stacking requests while one is in flight.
 */
package com.dalrevex.sdk.firebase.features;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;

/**
 * The FCM registration token and the Play services repair prompt.
 */
public class AdditionalFeatures {
    private static volatile String token;
    private static volatile boolean fetching;

    /**
     * The cached FCM token, "" until FCM has answered. The first call (and each call after a
     * failed fetch) asks FCM for it; before Firebase is started nothing is asked.
     */
    public static String firebaseToken() {
        if (TextUtils.isEmpty(token) && !fetching) {
            try {
                // Set before the request so that calls made while it runs skip the fetch. It is
                // cleared on completion or in the catch below, so a later call can try again.
                fetching = true;
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        fetching = false;
                        // An empty result counts as a failure and leaves token unset, so the next
                        // call asks FCM again.
                        if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                            token = task.getResult();
                        } else {
                            Logger.print("AdditionalFeatures - firebaseToken", "fetch failed", task.getException());
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // FirebaseApp is not initialized (no google-services values)
                fetching = false;
                Logger.print("AdditionalFeatures - firebaseToken", e.getMessage());
            }
        }
        return token == null ? "" : token;
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
