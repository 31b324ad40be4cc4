/*
 * Writes any number of values to the Android log as one line, joined with " - ". The static debug
 * flag picks both the log level and the text prefix. setDebugModel changes that flag for every
 * later call. Both print overloads do the same work.
 */
package com.dalrevex.sdk;

import android.util.Log;

public class Logger {
    /**
     * Defaults to true, so output is error-level with the "Sandbox - " prefix until
     * setDebugModel(false) is called.
     */
    private static boolean isDebug = true;
    /**
     * 打印日志信息;
     *
     * @param messages info
     */
    public static void print(Object... messages) {
        // A null or empty array logs nothing at all.
        if (messages != null && messages.length != 0) {
            String formatString = null;
            // Builds one placeholder per element, so three messages give "%1s - %2s - %3s" and the
            // placeholder count always matches the arguments.
            for (int i = 0; i < messages.length; i++) {
                if (i == 0) {
                    formatString = "%" + (i+1) + "s";
                } else {
                    formatString = formatString + " - %"+(i+1)+"s";
                }
            }
            try {
                // In debug mode the line goes out at error level with "Sandbox - "; otherwise it
                // goes out at verbose level with "Release - ".
                if (isDebug) {
                    Log.e("UnionSDK", "Sandbox - " + String.format(formatString, messages));
                } else {
                    Log.v("UnionSDK", "Release - " + String.format(formatString, messages));
                }
            } catch (Exception e) {
                Log.w("Logger", "print error: "+e);
            }
        }
    }

    /**
     * 打印日志信息;
     *
     * @param messages info
     */
    public static void print(String... messages) {
        // A String[] or String arguments bind to this overload rather than the Object one, and the
        // behaviour is identical.
        if (messages != null && messages.length != 0) {
            String formatString = null;
            for (int i = 0; i < messages.length; i++) {
                if (i == 0) {
                    formatString = "%" + (i+1) + "s";
                } else {
                    formatString = formatString + " - %"+(i+1)+"s";
                }
            }
            try {
                if (isDebug) {
                    Log.e("UnionSDK", "Sandbox - " + String.format(formatString, messages));
                } else {
                    Log.v("UnionSDK", "Release - " + String.format(formatString, messages));
                }
            } catch (Exception e) {
                Log.w("Logger", "print error: "+e);
            }
        }
    }

    /**
     * @param debug debug model
     */
    public static void setDebugModel(boolean debug) {
        Logger.isDebug = debug;
    }
}
