/*
 * Static helpers that compute an MD5 hex digest and Base64-encode or decode strings, converting
 * strings to bytes with the platform default charset.
 */
package com.dalrevex.sdk.common.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5、Base64加解密
 */

public class Crypts {

    public static String md5(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            for (byte b : messageDigest) {
                int i = b & 0xFF;
                // Pads bytes below 0x10 to two digits, so 0x0a becomes "0a" and the digest is
                // always 32 lowercase hex characters.
                if (i < 0x10)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("" + e);
        }
        return sb.toString();
    }

    public static String base64Encode(String encodeStr) {
        // Base64.DEFAULT wraps long output into lines and ends it with a newline, so the result
        // carries that trailing line break.
        return Base64.encodeToString(encodeStr.getBytes(), Base64.DEFAULT);
    }

    public static String base64Decode(String base64Str) {
        return new String(Base64.decode(base64Str.getBytes(), Base64.DEFAULT));
    }
}
