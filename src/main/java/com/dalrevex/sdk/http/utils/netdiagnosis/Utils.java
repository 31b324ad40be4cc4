/*
 * Small helpers for the diagnosis code: strip URL schemes, and run a task on a background thread
 * or on the main thread.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class Utils {

    public static String removeUrlProtocol(String url) {
        return url.replace("http://", "").replace("https://", "");
    }

    /**
     * 在子线程运行
     *
     * @param runnable 任务
     */
    public static void runInBack(Runnable runnable) {
        // API 11 and up share AsyncTask's pool; older devices get a new thread per task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AsyncTask.THREAD_POOL_EXECUTOR
                    .execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    /**
     * 在主线程运行
     *
     * @param runnable 任务
     */
    public static void runInMain(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

}
