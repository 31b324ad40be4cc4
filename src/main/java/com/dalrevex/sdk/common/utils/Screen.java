/*
 * Screen helpers that read the context's current resources: orientation, display metrics, and
 * dp-to-pixel conversion.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Screen {

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Adding 0.5 before truncation rounds to nearest for positive values, e.g. 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int getPixelsFromDp(Context context, int dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }
}
