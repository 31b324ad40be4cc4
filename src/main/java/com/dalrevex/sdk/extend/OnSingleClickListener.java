/*
 * Filters clicks through ClickLocker so the subclass's onSingleClick runs only for clicks the
 * locker allows.
 */
package com.dalrevex.sdk.extend;

import android.view.View;

import com.dalrevex.sdk.common.utils.ClickLocker;

/**
 * Passes a click on unless the same view was clicked within the last second.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private final ClickLocker locker = new ClickLocker();

    @Override
    public void onClick(View v) {
        // The key is the view id as text, so views without an id all give "-1" and share one key.
        if (locker.allowClick(String.valueOf(v.getId()))) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
