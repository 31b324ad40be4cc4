/*
 * Hosts the user-center pages as fragments in one full-screen container, opening the page named by
 * PageUtils.currentFgtName first and locking the orientation the screen has at creation. Activity
 * results go to the plugin manager and then to the web-view dialog manager, so logins started from
 * either get their replies. The back key either closes the activity at once, when a page has set
 * backPressedFinish, or walks back through the fragment back stack.
 */
package com.dalrevex.sdk.ucenter.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.webview.WebViewDialogManager;

public class UserCenterActivity extends AppCompatActivity {

    /**
     * Set to true by a page that must not be popped back to the page before it, such as the
     * account-deletion check; while true, the back key closes the whole activity.
     */
    public boolean backPressedFinish = false;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this exit slide replaces the default closing animation;
        // onCreate uses the same pair on entry.
        overridePendingTransition(Resource.getAnim(this, "union_anim_fgt_from_right"), Resource.getAnim(this, "union_anim_fgt_to_right"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both receivers in this order, and neither call is filtered by
        // request code here.
        PluginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // 处理WebViewDialog的onActivityResult
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this must stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode hides both system bars; a swipe shows them for a moment and they
        // hide again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(layoutParams);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        try {
            // Fixes the orientation to the current one so pages are not rotated while open; if the
            // check throws, the error is only logged and the orientation is left free.
            if (Screen.isScreenLandscape(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Logger.print(new String[]{"UserCenterActivity - onCreate", e.toString()});
        }
        try {
            // If the layout or the first page fails here, a generic error toast is shown and the
            // activity stays open with no page.
            overridePendingTransition(Resource.getAnim(this, "union_anim_fgt_from_right"), Resource.getAnim(this, "union_anim_fgt_to_right"));
            setContentView(Resource.getLayout(this, "union_layout_ui_container"));
            // The first page is also put on the back stack, so a count of 1 in onKeyDown means
            // only that page is left. A recreated activity gets its pages back from the saved state.
            if (savedInstanceState == null) {
                BaseFgt fragment = PageUtils.createByName(PageUtils.currentFgtName, null);
                // Allowing state loss lets the first page be added even if the state was already
                // saved, without throwing.
                getSupportFragmentManager().beginTransaction().addToBackStack(PageUtils.UI_STACK_NAME).add(Resource.getId(this, "flt_place_holder"), fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Toaster.show(this, Resource.getStringValue(this, "union_common_error"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backPressedFinish) {
                    finish();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                    // Popping the last entry would leave an empty container, so the activity
                    // closes instead, as it does when the first page never came up.
                    if (backStackEntryCount <= 1) {
                        finish();
                    } else {
                        // The immediate pop runs now, so the count read on the next back press
                        // already reflects it.
                        fragmentManager.popBackStackImmediate();
                    }
                }
                break;
            default:
                // Other keys, such as volume, keep their system handling.
                return super.onKeyDown(keyCode, event);
        }

        // The back key is always consumed here, so the system's default back handling never runs
        // for it.
        return true;
    }
}
