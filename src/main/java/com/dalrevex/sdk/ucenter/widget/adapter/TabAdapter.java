/*
 * Tab strip adapter: each TabStatus row shows its icon, an unread dot from hasUnread, and a
 * highlight when its position equals selectedPosition. Taps only reach itemAction; the highlight
 * moves when a caller calls setSelectedPosition, which redraws just the two affected rows.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.bean.TabStatus;

/**
 * Profile tabs: an icon each, the selected one highlighted, and a dot while the tab has unread
 * content.
 */
public class TabAdapter extends ListAdapter<TabStatus> {
    private final BiConsumer<View, ItemData<TabStatus>> itemAction;
    /**
     * The first tab starts selected.
     */
    private int selectedPosition = 0;

    public TabAdapter(Context context, BiConsumer<View, ItemData<TabStatus>> itemAction) {
        super(context);
        this.itemAction = itemAction;
    }

    @Override
    protected void click(View view, ItemData<TabStatus> data) {
        // Every tap is passed on, even one without data, and an exception from the action is
        // printed and swallowed.
        if (itemAction != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_tab");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, TabStatus tab) {
        boolean selected = position == selectedPosition;
        ((ImageView) holder.getView(Resource.getId(getContext(), "iv_tab_icon"))).setImageResource(tab.iconRes);
        holder.getView(Resource.getId(getContext(), "fly_tab")).setSelected(selected);
        // Unselected icons are drawn at half opacity.
        holder.setAlpha(Resource.getId(getContext(), "iv_tab_icon"), selected ? 1.0f : 0.5f);
        holder.setVisible(Resource.getId(getContext(), "v_unread"), tab.hasUnread);
        holder.setOnClick(Resource.getId(getContext(), "fly_tab"), this);
    }

    public void setSelectedPosition(int position) {
        // Reselecting the current tab redraws nothing.
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // Moving from 0 to 2 rebinds row 0 as unselected and row 2 as selected, and every other
        // row keeps its look.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }
}
