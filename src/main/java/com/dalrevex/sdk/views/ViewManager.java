/*
 * Keeps one shared loading dialog in a static field, shows it with tip text, and dismisses it. The
 * Activity overload moves onto the UI thread and uses the current Activity from
 * LifecycleCallback.CREATE when given null. The two-argument overload builds or reuses the dialog,
 * shows the text, and lets the user cancel it five seconds later. dismissLoading clears the field,
 * so the next show builds a new dialog.
 */
package com.dalrevex.sdk.views;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.views.toast.LoadingDialog;

public class ViewManager {
    /**
     * Null until a dialog is built and again after a successful dismiss; a dismiss that throws
     * leaves the old dialog here.
     */
    public static LoadingDialog loading;

    public static void dismissLoading() {
        if (ViewManager.loading != null) {
            try {
                ViewManager.loading.dismiss();
                ViewManager.loading = null;
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
    }

    public static void showLoading(final Activity activity) {
        // Always shows the fixed text "Loading..."; with a null activity, both the thread and the
        // dialog's owner come from the current Activity.
        if (activity != null) {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ViewManager.showLoading(activity, "Loading...");
                }
            });
        } else {
            LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ViewManager.showLoading(LifecycleCallback.CREATE.getCurrentActivity(), "Loading...");
                }
            });
        }
    }

    public static void showLoading(Activity activity, String tips) {
        try {
            // A dialog that is already showing is kept, and showTips below only replaces its text;
            // the log line is the only other effect.
            if (loading != null && loading.isShowing()) {
                Log.i("Union", "Loading had exit");
            } else if (activity == null) {
                loading = new LoadingDialog(LifecycleCallback.CREATE.getCurrentActivity());
            } else {
                loading = new LoadingDialog(activity);
            }
            loading.showTips(tips);
            // The Handler uses the calling thread's looper, so this overload must run on a looper
            // thread such as the UI thread; any exception is printed and dropped. After 5000 ms
            // the back key can close whichever dialog the field then holds.
            new Handler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    if (loading != null) {
                        loading.setCancelable(true);
                    }
                }
            }, 5000L);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void showLoading(String tips) {
        // Does nothing when there is no current Activity, and unlike the Activity overload it does
        // not switch to the UI thread.
        if (LifecycleCallback.CREATE.getCurrentActivity() != null) {
            ViewManager.showLoading(LifecycleCallback.CREATE.getCurrentActivity(), tips);
        }
    }

}
