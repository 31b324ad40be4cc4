/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class Toaster {

    /**
     * Shows a short toast on the main thread; an empty message shows nothing.
     */
    public static void show(final Context context, final String msg) {
        // A null context or an empty message returns before anything is posted.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Posting lets background callers show toasts, which must be created on the main thread;
        // the toast is built with the application context, not the one passed in.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
