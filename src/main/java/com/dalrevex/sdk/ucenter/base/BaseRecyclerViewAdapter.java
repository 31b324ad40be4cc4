/*
 * Base RecyclerView adapter that owns the item list and inflates the same layout for every view
 * type. Subclasses supply the layout id and build a holder from the inflated view, and they still
 * implement onBindViewHolder.
 */
package com.dalrevex.sdk.ucenter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<RVD extends BaseRecyclerEntity, RVH extends BaseRecyclerViewHolder<RVD>> extends RecyclerView.Adapter<RVH> {
    /**
     * setDataSources copies items into this list rather than keeping the caller's list.
     */
    private final List<RVD> mDataSources = new ArrayList<>();
    protected abstract int getAdapterLayoutId();

    /**
     * Passing false for attachToRoot leaves adding the view to the RecyclerView itself.
     */
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(getAdapterLayoutId(), parent, false);
    }

    protected abstract RVH onCreateRvh(View itemView, ViewGroup parent, int viewType);

    /**
     * Returns the live internal list, so edits made through it are not redrawn until a notify
     * call.
     */
    public List<RVD> getDataSources() {
        return mDataSources;
    }

    /**
     * Replaces every item and redraws the whole list. A null argument throws from addAll.
     */
    public void setDataSources(List<RVD> dataSources) {
        mDataSources.clear();
        mDataSources.addAll(dataSources);
        notifyDataSetChanged();
    }

    @Override
    public RVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateRvh(createItemView(parent, viewType), parent, viewType);
    }

    @Override
    public int getItemCount() {
        return mDataSources.size();
    }
}
