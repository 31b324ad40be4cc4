/*
 * Formats byte counts for display with two decimals and a unit suffix, in US locale so the decimal
 * sign is a dot.
 */
package com.dalrevex.sdk.common.utils;

import java.util.Locale;

public class SizeFormat {

    /**
     * A byte count in the largest unit that keeps it at least 1, e.g. 52428800 gives "50.00MB".
     */
    public static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Stops at TB, so 2^50 bytes prints "1024.00TB"; a negative count never divides and stays
        // in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
