/*
 * Numeric input for the emailed code, centred on one line, with LENGTH enforced by a length
 * filter.
 */
package com.dalrevex.sdk.ucenter.widget.captcha;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Single-line field for the verification code mailed to the user (at most 6 characters).
 */
public class CaptchaView extends AppCompatEditText {
    public static final int LENGTH = 6;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        // Only the number class is set, so the keyboard offers digits.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // A paste longer than LENGTH is cut, not rejected.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
    }

    /**
     * The code typed so far, trimmed.
     */
    public String getInputContent() {
        // Never returns null: missing text gives an empty string.
        return getText() == null ? "" : getText().toString().trim();
    }
}
