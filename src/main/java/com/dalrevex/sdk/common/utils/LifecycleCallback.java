/*
 * Tracks foreground state, the latest activity and the application context once registered as
 * activity lifecycle callbacks on an Application. Started and stopped events move a counter of
 * visible activities. Created, started and resumed events record the activity and its application
 * context, which init can also seed before any event arrives. CREATE is the shared instance; the
 * application context is static, while the counter and the activity belong to the instance.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 功能描述：应用程序生命周期callback
 */

public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    public static final LifecycleCallback CREATE = new LifecycleCallback();
    private static Context applicationContext;
    private int activityCount;
    private Activity currentActivity;

    public boolean appIsBackground() {
        // Two starts and one stop leave the count at 1, so the app is reported as foreground.
        return activityCount == 0;
    }

    public Context getApplicationContext() {
        if (applicationContext == null) {
            Activity activity = getCurrentActivity();
            // The fallback context is returned without being stored, so the static field stays
            // null until init or an event sets it.
            if (activity != null) {
                return activity.getApplicationContext();
            }
        }
        return applicationContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 初始化
     *
     * @param activity
     * @param applicationContext
     */
    public void init(Activity activity, Context applicationContext) {
        currentActivity = activity;
        LifecycleCallback.applicationContext = applicationContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        currentActivity = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }
}
