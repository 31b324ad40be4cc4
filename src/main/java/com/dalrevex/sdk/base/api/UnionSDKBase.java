/*
 * Fills in SDKBase hooks with Google Play services, Firebase Crashlytics and ad plugin calls. Each
 * Google or Firebase call is guarded by Clazz.isDependency on the class name, so when that check
 * fails the method only logs. Ad loading and showing go to the TopOn plugin when it reports being
 * enabled for the activity, and to the AdMob plugin otherwise. The adjust hooks and setSkuList
 * only log here, and a subclass can override them.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.plugin.PluginAdmob;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.utils.Clazz;

import java.util.List;

public abstract class UnionSDKBase extends SDKBase {

    @Override
    public int hasGooglePlayServices(Activity activity) {
        Logger.print("Method - hasGooglePlayServices", "");
        // The guard keeps GoogleApiAvailability from being touched when the check on its class
        // name fails.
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
    public void setFirebaseCrashlyticsLog(String msg) {
        Logger.print("Method - setFirebaseCrashlyticsLog");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            // Without the guard, this call would run even when the check on FirebaseCrashlytics
            // fails.
            FirebaseCrashlytics.getInstance().log(msg);
        }
    }

    @Override
    public void setFirebaseCrashlyticsCustomKey(String key, String value) {
        Logger.print("Method - setFirebaseCrashlyticsCustomKey");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    @Override
    public void setFirebaseCrashlyticsUserId(String userId) {
        Logger.print("Method - setFirebaseCrashlyticsUserId");
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }


    @Override
    public void adjustOnPause() {
        Logger.print("Method - adjustOnPause");
    }

    @Override
    public void adjustOnResume() {
        Logger.print("Method - adjustOnResume");
    }

    @Override
    public void adjustAppWillOpenUrl(Uri data, Context context) {
        Logger.print("Method - adjustAppWillOpenUrl");
    }

    @Override
    public void setSkuList(Context context, List<String> skuList) {
        Logger.print("Method - setSkuList");
    }

    @Override
    public void loadAd(Activity activity, String adSceneId, UnionRole role, AdLoadListener adListener) {
        Logger.print("Method - loadAd");
        // Load and show each check TopOn independently, so if its enabled state changes between
        // them, a load and the following show can go to different plugins.
        if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().loadAd(activity, adSceneId, role, adListener);
        } else {
            PluginAdmob.getInstance().loadAd(activity, adSceneId, role, adListener);
        }
    }

    @Override
    public void showAd(Activity activity, String adSceneId, UnionRole role, AdListener adListener) {
        Logger.print("Method - showAd");
        if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().showAd(activity, adSceneId, role, adListener);
        } else {
            PluginAdmob.getInstance().showAd(activity, adSceneId, role, adListener);
        }
    }
}
