/*
 * Fetches advertising identifiers off the main thread with Bolts tasks and hands each result, or
 * the task's failure, to the caller's continuation on the UI thread; it can also check whether a
 * class can be loaded.
 */
package com.dalrevex.sdk.adid;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dalrevex.sdk.adid.gp.GpsAdIdClient;
import com.dalrevex.sdk.adid.oaid.OaIdClient;

import java.util.concurrent.Callable;

public class AdIdClient {
    public static void getGpsAdId(final Context context, final String gameId, Continuation<String, Void> continuation) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An exception thrown here faults the task, and the continuation then sees that
                // error instead of an id.
                return GpsAdIdClient.getAdId(context, gameId);
            }
        }).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    public static void getOaId(final Context context, Continuation<String, Void> continuation) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A one-element array lets the callback write through a final local. Only an id
                // delivered before getOaId returns is seen; otherwise the empty string is
                // returned.
                final String[] oaid = {""};
                OaIdClient.getOaId(context, new AdvertingIdCallback() {
                    @Override
                    public void getId(String id) {
                        oaid[0] = id;
                    }
                });
                return oaid[0];
            }
        }).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    public static boolean isDependency(String name) {
        try {
            // Returns true only when the current thread's context class loader can load the named
            // class.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            loader.loadClass(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
