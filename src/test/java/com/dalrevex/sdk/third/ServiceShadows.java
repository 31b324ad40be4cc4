/*
 * Robolectric shadows that answer for Firebase Cloud Messaging's token request and build the Play
 * in-app review manager, so code under test gets fixed results. Fcm reads a static token that
 * tests set beforehand. PlayReview hands back the review library's FakeReviewManager.
 */
package com.dalrevex.sdk.third;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Remote services' answers at the served libraries' boundary. Use with @Config(shadows = ...,
 * instrumentedPackages = {"com.google.firebase.messaging", "com.google.android.play.core.review"}).
 */
public class ServiceShadows {

    /**
     * Firebase Cloud Messaging's registration service: getToken answers the token a test gives,
     * else fails as when FCM can't be reached.
     */
    @Implements(FirebaseMessaging.class)
    public static class Fcm {
        /** The device's registration token; null: FCM is not reachable. */
        public static volatile String token;

        /**
         * Reads the static token at call time, so a test must set it before the code under test
         * asks; because it is volatile, a value set on the test thread is seen on other threads.
         */
        @Implementation
        protected Task<String> getToken() {
            // A null token gives a Task that has already failed with IOException; any other value
            // gives a Task that has already succeeded with that token.
            return token == null ? Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")) : Tasks.forResult(token);
        }
    }

    /**
     * A device with the Play Store: its in-app review service, played by the review library's own
     * FakeReviewManager (a review flow is granted and ends).
     */
    @Implements(ReviewManagerFactory.class)
    public static class PlayReview {
        @Implementation
        protected static ReviewManager create(Context context) {
            // Replaces the factory so every create call gets a new FakeReviewManager on the given
            // context.
            return new FakeReviewManager(context);
        }
    }
}
