/*
 * Static helpers for the user-center navigation. startIntent records a fragment class name in
 * currentFgtName and launches UserCenterActivity. startFgt slides a fragment, created by
 * reflection, into the activity's placeholder container and puts it on a named back stack. popFgt
 * walks back through that stack and finishes the activity once only the first entry is left. The
 * remaining helpers hide views in bulk and look up typed views.
 */
package com.dalrevex.sdk.ucenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.ui.UserCenterActivity;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;

public class PageUtils {

    /**
     * Set by startIntent with the fully qualified class name of the fragment to open. It is
     * static, so it is shared by the whole process.
     */
    public static String currentFgtName;
    public static final String UI_STACK_NAME = "fragment_stack";

    /**
     * With a single back-stack entry, popping would leave the container empty, so the activity is
     * finished instead.
     */
    public static void popFgt(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 1) {
            finishActivity(activity);
        } else {
            fm.popBackStackImmediate();
        }
    }

    public static void finishActivity(FragmentActivity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) view.setVisibility(visibility);
        }
    }


    public static void startIntent(Activity activity, Class<? extends BaseFgt> clazz) {
        currentFgtName = clazz.getName();
        Intent intent = new Intent(activity, UserCenterActivity.class);

        // When the MetaData flag isWamGb is set, the activity is started for a result with request
        // code 1688. Otherwise it is started without a result.
        if (MetaData.getInstance(activity).isWamGb()) {
            activity.startActivityForResult(intent, 1688);
        } else {
            activity.startActivity(intent);
        }
    }


    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz) {
        startFgt(activity, clazz, null, null, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, Bundle bundle) {
        startFgt(activity, clazz, null, bundle, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action) {
        startFgt(activity, clazz, action, null, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action, Bundle bundle) {
        startFgt(activity, clazz, action, bundle, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, boolean removeFromStack) {
        startFgt(activity, clazz, null, null, removeFromStack);
    }

    /**
     * Every other startFgt overload ends here, passing null for the action and bundle they lack
     * and false for removeFromStack.
     */
    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action, Bundle bundle, boolean removeFromStack) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        FragmentTransaction transaction = fm
                .beginTransaction()
                .setCustomAnimations(
                        Resource.getAnim(activity, "union_anim_fgt_slide_in"),
                        Resource.getAnim(activity, "union_anim_fgt_fade_out"),
                        Resource.getAnim(activity, "union_anim_fgt_fade_in"),
                        Resource.getAnim(activity, "union_anim_fgt_slide_out"));
        // Every entry uses the same stack name, so popFgt and the back key undo one fragment at a
        // time.
        transaction.addToBackStack(UI_STACK_NAME);
        // Created by name through createByName, so bundle becomes the fragment's arguments when it
        // is not null.
        BaseFgt fgt = createByName(clazz.getName(), bundle);
        fgt.setAction(action);
        transaction.add(Resource.getId(activity, "flt_place_holder"), fgt);

        // Pops the current top entry immediately, before this transaction commits, so the new
        // fragment takes its place rather than stacking on top of it. The pop is skipped once the
        // manager is destroyed.
        if (removeFromStack && !fm.isDestroyed()) {
            fm.popBackStackImmediate();
        }
        // Commits even after the activity has saved its state, in which case the transaction may
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Needs a public no-argument constructor and a subclass of BaseFgt. On any failure it logs the
     * message and returns null.
     */
    public static BaseFgt createByName(String className, Bundle args) {
        try {
            BaseFgt fragment = (BaseFgt) Class.forName(className).newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            Log.e("TAG", "createByName: " + e.getMessage());
            return null;
        }
    }

    /**
     * clazz only fixes the return type V. The found view is returned with no runtime type check.
     */
    public static <V extends View> V findViewById(View view, int resId, final Class<V> clazz) {
        return view.findViewById(resId);
    }
}
