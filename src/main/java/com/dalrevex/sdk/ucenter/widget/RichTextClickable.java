/*
 * The setters return this, so colour and underline can be chained after construction;
 * updateDrawState applies them whenever the span is drawn.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Clickable span with its own colour and optional underline that forwards taps to a listener.
 */
public class RichTextClickable extends ClickableSpan {
    private final View.OnClickListener listener;
    private boolean showUnderline;
    /**
     * Boxed so that null means no colour was set and the paint keeps the text's own colour.
     */
    private Integer textColor;

    public RichTextClickable(View.OnClickListener listener) {
        this.listener = listener;
    }

    public RichTextClickable setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
        return this;
    }

    /**
     * colorValue is a colour, not a resource id.
     */
    public RichTextClickable setTextColor(int colorValue) {
        this.textColor = colorValue;
        return this;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        if (textColor != null) {
            ds.setColor(textColor);
        }
        // Underline defaults to false, so unlike a plain ClickableSpan the link is not underlined
        // unless asked.
        ds.setUnderlineText(showUnderline);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null listener makes taps do nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
