/*
 * circleCrop fits the source into an outWidth by outHeight circle, and the ring is then stroked
 * onto that same bitmap. equals, hashCode and updateDiskCacheKey all derive from borderSize and
 * borderColor. Glide's memory and disk caches therefore treat transformations with the same two
 * values as one.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: crops the image to a circle and draws a ring of borderSize px in
 * borderColor (a colour value) around it.
 */
public class CropCircleWithBorderTransformation extends BitmapTransformation {
    private static final String ID = "com.dalrevex.sdk.ucenter.widget.CropCircleWithBorderTransformation";

    private final int borderSize;
    private final int borderColor;

    public CropCircleWithBorderTransformation(int borderSize, int borderColor) {
        this.borderSize = borderSize;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        float size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A stroke is centred on its path, so the radius is pulled in by half the width to keep
        // the whole ring inside. For a 100 px image with borderSize 6, the radius is 47 and the
        // ring spans 44 to 50.
        new Canvas(bitmap).drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f - borderSize / 2f, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircleWithBorderTransformation
                && ((CropCircleWithBorderTransformation) o).borderSize == borderSize
                && ((CropCircleWithBorderTransformation) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Uses only the constant ID and the two fields compared in equals, so equal objects hash
        // alike.
        return ID.hashCode() + borderSize * 100 + borderColor * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the UTF-8 of ID followed by both numbers in decimal; for example, size 4 and
        // colour -1 append "4-1".
        messageDigest.update((ID + borderSize + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
