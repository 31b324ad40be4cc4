/*
 * Stand-in for the older Efun SDK's cipher of stored login names and passwords. Nothing in this
 * SDK reads those values, and no decoder is written here: the stored text is handed back as it is.
 */
package com.dalrevex.sdk.common.utils.cipher;

public class EfunCipher {

    public static String decryptEfunData(String data) {
        return data;
    }
}
