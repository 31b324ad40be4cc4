/*
 * Wraps a click listener and drops repeat clicks as ClickLocker decides.
 */
package com.dalrevex.sdk.ucenter.listener;

import android.view.View;

import com.dalrevex.sdk.common.utils.ClickLocker;

/**
 * Forwards a click unless the same view was clicked within the last second.
 */
public class SingleClickListener implements View.OnClickListener {
    /**
     * One locker per wrapper, so separate wrappers never block each other.
     */
    private final ClickLocker locker = new ClickLocker();
    private final View.OnClickListener listener;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Keyed by the view id, so views sharing an id share one lock key.
        if (listener != null && locker.allowClick(String.valueOf(v.getId()))) {
            listener.onClick(v);
        }
    }
}
