/*
 * Row holder for RecyclerView lists. getView finds a child by id and caches it; the chainable
 * setters act on that cached view, so a bind reads as one chain of calls.
 */
package com.dalrevex.sdk.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds each child view once and keeps it for later binds.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id. An id not found is cached as null and so is searched again on the next
     * call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no room in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setSwitchChecked(int viewId, boolean checked) {
        ((CompoundButton) getView(viewId)).setChecked(checked);
        return this;
    }

    /**
     * Clicks on the view reach the adapter's click(View, ItemData) with this row's item.
     */
    public BaseViewHolder setOnClick(int viewId, BaseAdapter<?> adapter) {
        // The listener comes from the adapter and is bound to this holder, so a click reports this
        // row's current item.
        getView(viewId).setOnClickListener(adapter.click(this));
        return this;
    }
}
