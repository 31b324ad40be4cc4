/*
 * Reads a bundled asset file completely into a string for callers that need the whole content at
 * once.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

import com.dalrevex.sdk.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Assets {

    /**
     * The whole asset as UTF-8 text, or "" when it is missing.
     */
    public static String getContentFromFile(Context context, String fileName) {
        // Try-with-resources closes the stream on every path; any exception, such as a missing
        // file or failed read, is logged with the file name and turns into "".
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks; read returns -1 at the end, and the last chunk's smaller
            // len keeps stale buffer bytes out.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.print("Assets - " + fileName, e.getMessage());
            return "";
        }
    }
}
