/*
 * Share data pointing at an image file by path, decoded on demand.
 */
package com.dalrevex.sdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture file on the device.
 */
public class ShareLocalPicture extends SharePicture {
    public String path;

    public ShareLocalPicture(String path) {
        this.path = path;
    }

    /**
     * The decoded picture, or null when the file is missing or not a picture.
     */
    public Bitmap toBitmap() {
        // Decodes anew on every call; a null path returns null before any decoding.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
