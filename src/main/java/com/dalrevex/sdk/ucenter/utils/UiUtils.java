/*
 * Stateless helpers for the user-center views. They convert dp to pixels, colour parts of a
 * TextView's text with the theme colour from union_theme_red_enable, and render a drawable into a
 * square bitmap.
 */
package com.dalrevex.sdk.ucenter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrevex.sdk.common.utils.Resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small view helpers of the user-center pages.
 */
public class UiUtils {

    /**
     * Matches "G ID" with one optional space, so "GID" matches too. Matching is case-sensitive, so
     * "g id" does not.
     */
    private static final Pattern G_ID = Pattern.compile("G ?ID");

    public static float dp2px(Context context, float dp) {
        // Scales by the display density; for example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows text with every "G ID" (or "GID") in the theme colour.
     */
    public static void setGIdHighLight(Context context, String text, TextView textView) {
        if (textView == null) {
            return;
        }
        // Null text is shown as empty instead of being passed to SpannableString.
        String full = text == null ? "" : text;
        SpannableString spannable = new SpannableString(full);
        Matcher matcher = G_ID.matcher(full);
        // Each match gets its own span object. For example, "Your G ID and GID" is coloured from 5
        // to 9 and from 14 to 17, end exclusive.
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(themeColor(context)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Shows full with the first occurrence of part in the theme colour.
     */
    public static void setTextHighLight(Context context, String full, String part, TextView textView) {
        if (textView == null) {
            return;
        }
        String text = full == null ? "" : full;
        SpannableString spannable = new SpannableString(text);
        // An empty or null part gives -1, so nothing is coloured. Only the first occurrence
        // counts: "a@b" in "send to a@b" is coloured from 8 to 11.
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(themeColor(context)), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Draws the drawable into a size x size bitmap; null for no drawable or no size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        if (drawable == null || size <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparency, and setBounds stretches the drawable to fill the square
        // whatever its own size.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    private static int themeColor(Context context) {
        // Resource.getColor yields a resource id here, which ContextCompat turns into the colour
        // value.
        return ContextCompat.getColor(context, Resource.getColor(context, "union_theme_red_enable"));
    }
}
