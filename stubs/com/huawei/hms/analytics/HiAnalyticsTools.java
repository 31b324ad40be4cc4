/*
 * Stand-in for the HMS analytics kit's debug switch (com.huawei.hms.analytics, not served by any
 * registry here).
 */
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    private static boolean logEnabled;

    /**
     * Only sets a flag, so no SDK logs appear.
     */
    public static synchronized void enableLog() {
        logEnabled = true;
    }
}
