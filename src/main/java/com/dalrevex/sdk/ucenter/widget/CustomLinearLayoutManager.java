/*
 * Catches IndexOutOfBoundsException thrown by LinearLayoutManager's layout pass and logs it, so
 * that pass is skipped instead of crashing.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.Logger;

/**
 * Vertical list layout that logs, instead of crashing on, the inconsistency RecyclerView reports
 * when an adapter removed a row without notifying its removal.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; other layout exceptions still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.print("CustomLinearLayoutManager - onLayoutChildren", e.toString());
        }
    }
}
