/*
 * Base dialog that back key and outside touches cannot cancel, shows only while its context is an
 * Activity that is not finishing, and shows in immersive full screen. show() makes the window
 * unfocusable, shows it, sets the system UI flags on the decor view, and then makes the window
 * focusable again, so the flags are set before the window can take focus.
 */
package com.dalrevex.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class DefaultDialog extends Dialog {
    protected Context ctx;

    public DefaultDialog(Context context) {
        super(context);
        this.init(context);
    }

    public DefaultDialog(Context context, int theme) {
        super(context, theme);
        this.init(context);
    }

    /**
     * Any context that is not an Activity counts as finishing, so a dialog built on such a context
     * never appears; for an Activity this returns isFinishing().
     */
    private boolean finishing() {
        Context context = this.ctx;
        if (context instanceof Activity) {
            return ((Activity)context).isFinishing();
        }
        return true;
    }

    /**
     * Nothing is set below KitKat, because the sticky immersive flag needs that API level.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void init(Context context) {
        this.ctx = context;
        // Subclasses may call these setters again after construction, which replaces these
        // defaults.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (this.finishing()) {
            // Returns without showing or raising an error, so callers do not need to check the
            // Activity first.
            return;
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        this.fullScreenImmersive(this.getWindow().getDecorView());
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
