/*
 * Shadows Retrofit.Builder.build so that every Retrofit built under Robolectric delivers its
 * callbacks through the main looper. The shadow sets a callback executor that posts to the main
 * thread, then calls the real build through a reflector. Answers therefore run only when a test
 * idles the main looper.
 */
package com.dalrevex.sdk.ucenter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * The host's part: on a device Retrofit answers on the main thread (its Android platform); under
 * Robolectric the JVM platform would answer on OkHttp's threads. Screens touch their views from
 * the answers, so the test gives Retrofit the main-thread executor a device has.
 */
@Implements(value = Retrofit.Builder.class, isInAndroidSdk = false)
public class ShadowRetrofitBuilder {
    /**
     * Robolectric injects the builder instance whose build call is being intercepted.
     */
    @RealObject
    private Retrofit.Builder builder;

    @Implementation
    protected Retrofit build() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Set just before building, so it replaces any callback executor the caller set earlier.
        builder.callbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        });
        // The @Direct reflector call runs the real build instead of this shadow again, which would
        // otherwise recurse without end.
        return reflector(BuilderReflector.class, builder).build();
    }

    @ForType(Retrofit.Builder.class)
    interface BuilderReflector {
        @Direct
        Retrofit build();
    }
}
