/*
 * Stand-in for Huawei's HMS analytics kit (com.huawei.hms.analytics, not served by any registry
 * here): only the members the hms module calls. It keeps the events it is given in memory instead
 * of sending them.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    /**
     * The context is ignored here, though the HMS kit uses it to set up analytics.
     */
    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
