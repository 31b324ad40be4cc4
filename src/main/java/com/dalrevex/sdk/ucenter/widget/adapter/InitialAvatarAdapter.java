/*
 * Lists avatar images by their string source and marks one of them as selected with a border. Each
 * image is loaded through Glide with a circle crop and a white border. Taps go to the optional
 * itemAction through click. selectedPosition starts at 0, and setSelectedPosition redraws only the
 * old and new rows.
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
import com.dalrevex.sdk.ucenter.widget.CropCircleWithBorderTransformation;

public class InitialAvatarAdapter extends ListAdapter<String> {

    /**
     * The logo drawable shows while an image loads and when it fails, and loaded images are cached
     * on disk.
     */
    private RequestOptions options;
    private int selectedPosition = 0;
    private BiConsumer<View, ItemData<String>> itemAction;

    public InitialAvatarAdapter(Context context, BiConsumer<View, ItemData<String>> itemAction) {
        super(context);
        options = new RequestOptions()
                .placeholder(Resource.getDrawable(getContext(), "union_icon_round_g_logo"))
                .error(Resource.getDrawable(getContext(), "union_icon_round_g_logo"))
                .sizeMultiplier(1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        this.itemAction = itemAction;
    }

    @Override
    protected void click(View view, ItemData<String> data) {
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
        return Resource.getLayout(getContext(), "union_item_avatar");
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, String data) {
        // Only the border shows which avatar is selected; size and opacity stay the same.
        if (position == selectedPosition) {
            holder.setVisible(Resource.getId(getContext(), "iv_border"), true);
        } else {
            holder.setVisible(Resource.getId(getContext(), "iv_border"), false);
        }
        Glide.with(getContext())
                .load(data)
                .apply(options.transform(new CropCircleWithBorderTransformation(3, getContext().getResources().getColor(Resource.getColor(getContext(), "union_white")))))
                .into((ImageView) holder.getView(Resource.getId(getContext(), "iv_icon")));
        holder.setOnClick(Resource.getId(getContext(), "iv_icon"), this);
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        // Skips the redraw when the old index lies outside the list, such as -1. The early return
        // above avoids any redraw when nothing changes.
        if (selectedPosition >= 0 && selectedPosition < size()) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
