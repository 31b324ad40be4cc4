/*
 * Checks for an optional class by handing off to AdIdClient's own check, so both always give the
 * same answer.
 */
package com.dalrevex.sdk.common.utils;

import com.dalrevex.sdk.adid.AdIdClient;

public class Clazz {

    /**
     * True when the class is on the class path; an optional module is on when its class is.
     */
    public static boolean isDependency(String className) {
        return AdIdClient.isDependency(className);
    }
}
