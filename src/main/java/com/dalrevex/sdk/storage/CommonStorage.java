/*
 * Process-wide static holder; inEu is 0 until something assigns it.
 */
package com.dalrevex.sdk.storage;

public class CommonStorage {
    /**
     * Whether the player is in the EU, as the consent check answered it.
     */
    public static int inEu;
}
