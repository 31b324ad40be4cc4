/*
 * Brings the SDK up against a local GameBackend for each test and waits for its asynchronous
 * replies. start() clears the SDK state that survives between tests (file cache, login, the static
 * Retrofit URL tables) before pointing the SDK at the server's base URL and calling
 * UnionHttpApi.init; stop() logs out and then shuts the server. runUntil drives Robolectric's main
 * looper, so replies posted from network threads get delivered, and Reply records a request's
 * outcome for the test thread to read.
 */
package com.dalrevex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.utils.ConfigPersisted;
import com.dalrevex.sdk.http.utils.RetrofitUtils;
import com.dalrevex.sdk.standin.GameBackend;
import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Shared test support: starts the backend stand-in on a free port, points the SDK at it through
 * its own settings and clears the SDK state that outlives a test; plays Android's binding of
 * Firebase Sessions' service. Use start() in @Before and stop() in @After.
 */
public final class TestBackend {
    public final GameBackend server;
    public final Context context;

    private TestBackend(GameBackend server, Context context) {
        this.server = server;
        this.context = context;
    }

    public static TestBackend start() throws IOException {
        Application context = RuntimeEnvironment.getApplication();
        // Android binds the services the app binds: Firebase Sessions' lifecycle service
        Intent session = new Intent(context, SessionLifecycleService.class);
        // Robolectric hands this binder to any bindService for that component, so code binding the
        // session service gets the binder of a service that was actually created.
        shadowOf(context).setComponentNameAndServiceForBindService(session.getComponent(),
                Robolectric.buildService(SessionLifecycleService.class, session).create().get().onBind(session));
        // Port 0 lets the server take any free port; getBaseUrl then tells the SDK where it
        // listens.
        GameBackend server = new GameBackend(0);
        Cache.getInstance().getFileCache(context).clear();
        AuthManager.logout(context);
        // Static routing state from an earlier test: without clearing it, requests could still go
        // to that test's URLs or failover list, and the index would not restart at the first URL.
        RetrofitUtils.apiMaps.clear();
        RetrofitUtils.failoverUrls.clear();
        RetrofitUtils.apiUrlArray = null;
        RetrofitUtils.apiUrlIndex = 0;
        RetrofitUtils.setDomainFormat(server.getBaseUrl());
        // The current time in seconds, the milliseconds divided by 1000.
        ConfigPersisted.persisted(Collections.singletonMap("timestamp", System.currentTimeMillis() / 1000));
        // Sets the device id to the one it reports now, fixing it for the rest of the test.
        Device.setDeviceId(context, Device.getDeviceId(context));
        // Runs last, after the domain and settings above are in place.
        UnionHttpApi.init(context);
        return new TestBackend(server, context);
    }

    public void stop() {
        // Logout runs while the server is still up to receive it.
        AuthManager.logout(context);
        server.stop();
    }

    /**
     * Runs the main looper (replies arrive on other threads and post to it) until the condition
     * holds or 10 s pass; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass first runs everything posted to the main looper and then checks, so the
            // condition is tested at least once even past the deadline; with () -> true this is a
            // single drain of the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // A short sleep gives the network threads time to post their replies before the
                // next drain.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /**
     * A callback that records how a request ended. code is 0 on success, the server's code on
     * failure and -1 on error.
     */
    public static class Reply<T> implements DispatcherCallback<T> {
        /**
         * volatile because the callbacks can run on a thread other than the test thread that reads
         * these fields.
         */
        public volatile boolean done;
        /**
         * onSuccess leaves this untouched, which is why success reads as code 0.
         */
        public volatile int code;
        public volatile String message;
        public volatile T data;

        @Override
        public void onSuccess(String msg, T result) {
            message = msg;
            data = result;
            done = true;
        }

        @Override
        public void onFailure(int errCode, String msg) {
            code = errCode;
            message = msg;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            code = -1;
            message = e.getMessage();
            done = true;
        }

        /** Waits for the end of the request and returns this. */
        public Reply<T> await() {
            // runUntil's result is not checked: after 10 s this returns even if done is still
            // false.
            runUntil(() -> done);
            return this;
        }
    }
}
