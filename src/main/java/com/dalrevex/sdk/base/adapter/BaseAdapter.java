/*
 * Base for RecyclerView adapters that are also the List of their items. Item count and binding
 * read through List methods that a subclass implements. Each item's layout id doubles as its view
 * type, so onCreateViewHolder inflates the view type directly. click(BaseViewHolder) builds a
 * single-click listener that passes the clicked item to the abstract click(View, ItemData).
 */
package com.dalrevex.sdk.base.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.extend.OnSingleClickListener;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements List<T> {

    private Context context;
    private LayoutInflater inflater;

    public BaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getItemCount() {
        return size();
    }

    protected abstract int getItemLayoutId(int position);

    @Override
    public int getItemViewType(int position) {
        // The view type is a layout resource id, so two different layouts give two view types, and
        // onCreateViewHolder inflates that id.
        return getItemLayoutId(position);
    }

    protected abstract void click(View view, ItemData<T> data);

    /**
     * The position is read when the click happens, not at bind time, so a moved item reports where
     * it is now; a position outside the list, such as -1 after removal, gets an empty ItemData.
     */
    public View.OnClickListener click(BaseViewHolder viewHolder) {
        return new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Log.e("TAG", "item onClick: " + viewHolder.getAdapterPosition() + " -- " + viewHolder.getLayoutPosition() + " - " + size());
                if (viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < size()) {
                    click(v, new ItemData<>(get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition(), size()));
                } else {
                    click(v, new ItemData<T>());
                }
            }
        };

    }

    public abstract void onBindViewBinding(BaseViewHolder holder, int position, T data);


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // get(position) comes from the List contract that the subclass implements.
        onBindViewBinding(holder, position, get(position));
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(viewType, parent, false);
        return new BaseViewHolder(itemView);
    }
}
