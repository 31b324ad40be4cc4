/*
 * Shows a row of round game icons loaded with Glide, one of them marked as selected. The selected
 * icon is drawn at full size, fully opaque and with a border, while the others are padded and half
 * transparent. setSelectedPosition redraws only the old and new rows, and clicks are forwarded to
 * itemAction through click.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.bean.Game;

public class GameIconAdapter extends ListAdapter<Game> {

    /**
     * Shared Glide options: the logo shows while an image loads and when it fails, and loaded
     * images are cached on disk.
     */
    private RequestOptions options;
    /**
     * Starts at 0, so the first game is marked until setSelectedPosition runs.
     */
    private int selectedPosition = 0;
    private BiConsumer<View, ItemData<Game>> itemAction;

    public GameIconAdapter(Context context, BiConsumer<View, ItemData<Game>> itemAction) {
        super(context);
        options = new RequestOptions()
                .placeholder(Resource.getMipmap(getContext(), "union_icon_round_g_logo"))
                .error(Resource.getMipmap(getContext(), "union_icon_round_g_logo"))
                .sizeMultiplier(1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        this.itemAction = itemAction;
    }

    @Override
    protected void click(View view, ItemData<Game> data) {
        if (null != itemAction) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_game_icon");
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, Game game) {
        if (position == selectedPosition) {
            holder.getView(Resource.getId(getContext(), "iv_icon")).setPadding(0, 0, 0, 0);
            holder.setVisible(Resource.getId(getContext(), "iv_border"), true);
            holder.setAlpha(Resource.getId(getContext(), "iv_icon"), 1.0f);
        } else {
            // setPadding works in pixels, so each unselected icon shrinks by 6 px on every side
            // within the same cell.
            holder.getView(Resource.getId(getContext(), "iv_icon")).setPadding(6, 6, 6, 6);
            holder.setAlpha(Resource.getId(getContext(), "iv_icon"), 0.5f);
            holder.setVisible(Resource.getId(getContext(), "iv_border"), false);
        }
        Glide.with(getContext())
                .load(game.getIcon())
                .apply(options.circleCrop().autoClone())
                .into((ImageView) holder.getView(Resource.getId(getContext(), "iv_icon")));
        // Hands the adapter itself to the holder as the icon's click target.
        holder.setOnClick(Resource.getId(getContext(), "iv_icon"), this);
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        // The old row is redrawn only when its index is in range (so not -1), and this removes its
        // selected look. The early return above skips the redraw when the position does not
        // change.
        if (selectedPosition >= 0 && selectedPosition < size()) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
