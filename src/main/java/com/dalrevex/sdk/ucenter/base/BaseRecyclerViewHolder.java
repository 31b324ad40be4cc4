/*
 * Base row holder typed by its entity. RVD ties a holder to one BaseRecyclerEntity type but adds
 * nothing to RecyclerView.ViewHolder.
 */
package com.dalrevex.sdk.ucenter.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a BaseRecyclerViewAdapter.
 */
public abstract class BaseRecyclerViewHolder<RVD extends BaseRecyclerEntity> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
