/*
 * Lazily created singleton facade that hands application setup, activity lifecycle, key events and
 * event tracking to the ChannelYuanyou singleton. Each method makes exactly one matching call and
 * adds no logic of its own, so any gating, reflection and error handling happen inside
 * ChannelYuanyou.
 */
package com.dalrevex.sdk.base.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Map;

public class ChannelManager {

    private static ChannelManager INSTANCE = null;

    private ChannelManager() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null, and
     * the second check stops two racing threads from each building one.
     */
    public static ChannelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChannelManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化渠道SDK的Application
     *
     * @param application
     * @param context
     */
    public void channelAttachBaseContext(Application application, Context context) {
        // The first ChannelYuanyou.getInstance() call builds that channel from
        // LifecycleCallback.CREATE's application context, so that context must be available by the
        // time any method here runs.
        ChannelYuanyou.getInstance().channelAttachBaseContext(application, context);
    }


    /**
     * 初始化渠道SDK的Application
     *
     * @param application
     */
    public void channelOnCreate(Application application) {
        ChannelYuanyou.getInstance().channelOnCreate(application);
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelYuanyou.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        ChannelYuanyou.getInstance().onDestroy(activity);
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Passes ChannelYuanyou's stored key-down result straight back, so the caller sees
        // whatever value that channel last recorded.
        return ChannelYuanyou.getInstance().onKeyDown(activity, keyCode, event);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ChannelYuanyou.getInstance().onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        ChannelYuanyou.getInstance().onPause(activity);
    }

    public void onRestart(Activity activity) {
        ChannelYuanyou.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        ChannelYuanyou.getInstance().onResume(activity);
    }

    public void onStart(Activity activity) {
        ChannelYuanyou.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        ChannelYuanyou.getInstance().onStop(activity);
    }

    public void trackEvent(Context context, String event, Map<String, Object> map) {
        ChannelYuanyou.getInstance().trackEvent(context, event, map);
    }

}
