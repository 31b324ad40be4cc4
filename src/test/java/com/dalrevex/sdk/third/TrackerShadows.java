/*
 * Shadows the logging entry points of the Firebase Analytics, Facebook app events and AppsFlyer
 * libraries so that each call only appends the event name to a static list. The lists belong to
 * the test JVM and are never cleared here; tests empty them before the calls they check.
 */
package com.dalrevex.sdk.third;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Record the event names the served analytics SDKs are handed (their servers are not reached in
 * tests). Use with @Config(shadows = ..., instrumentedPackages = PACKAGES).
 */
public class TrackerShadows {
    /**
     * These package names must be instrumented, or Robolectric will not apply the shadows to those
     * library classes.
     */
    public static final String[] PACKAGES = {"com.google.firebase.analytics", "com.facebook.appevents", "com.appsflyer.internal"};
    /**
     * The lists are shared by all shadow instances and all tests in the same run. They are plain
     * ArrayLists, so only the names are kept in call order, without parameters.
     */
    public static final List<String> firebase = new ArrayList<>();
    public static final List<String> facebook = new ArrayList<>();
    public static final List<String> appsflyer = new ArrayList<>();

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            firebase.add(name);
        }
    }

    @Implements(AppEventsLogger.class)
    public static class Facebook {
        /**
         * Both overloads record into the same list, so an event logged with or without parameters
         * is counted the same way.
         */
        @Implementation
        protected void logEvent(String name) {
            facebook.add(name);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            facebook.add(name);
        }
    }

    /**
     * Targets the AppsFlyer library class named by this string and records the name argument of
     * its logEvent.
     */
    @Implements(className = "com.appsflyer.internal.AFb1vSDK")
    public static class AppsFlyer {
        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
            appsflyer.add(name);
        }
    }
}
