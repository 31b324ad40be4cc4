/*
 * The hooks a distribution channel's adapter receives: two application-level hooks, the activity
 * lifecycle mirroring Activity's own methods, and event tracking.
 */
package com.dalrevex.sdk.base.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Map;

/**
 * What a distribution channel's SDK receives from the game's activity and application.
 */
public interface ChannelFunction {
    /**
     * Matches Application.attachBaseContext, which Android calls before Application.onCreate.
     */
    void channelAttachBaseContext(Application application, Context context);

    void channelOnCreate(Application application);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * SDKTrackManager passes events to ChannelManager.trackEvent in this shape, with the SDK's own
     * event name and no per-tracker renaming.
     */
    void trackEvent(Context context, String name, Map<String, Object> map);
}
