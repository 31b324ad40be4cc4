/*
 * Binds a list of PstChannel entries to rows that all use one layout resolved at runtime, showing
 * each channel's icon and name, and for one channel type a tip and a rebate button. Row taps reach
 * click through the listener that onBindViewBinding registers on each row. click then hands the
 * tapped view and item data to the BiConsumer given at construction.
 */
package com.dalrevex.sdk.pst.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.pst.bean.PstResult;

public class PstChannelsAdapter extends ListAdapter<PstResult.PstChannel> {

    private Context context;
    /**
     * Optional tap callback; when it is null, click does nothing.
     */
    private BiConsumer<View, ItemData<PstResult.PstChannel>> itemAction;

    public PstChannelsAdapter(Context ctx, BiConsumer<View, ItemData<PstResult.PstChannel>> action) {
        super(ctx);
        this.context = ctx;
        this.itemAction = action;
    }

    @Override
    protected void click(View view, ItemData<PstResult.PstChannel> itemData) {
        if (itemAction != null) {
            try {
                // Any Throwable from the callback is caught and printed, so a failing handler does
                // not propagate out of the click dispatch.
                itemAction.accept(view, itemData);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // viewType is ignored, so every row uses the same layout, looked up by resource name at
        // runtime.
        return Resource.getLayout(getContext(), "union_item_pst_channel");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, PstResult.PstChannel channel) {
        //渠道图标
        Glide.with(getContext()).load(channel.icon).transform(new RoundedCorners(Screen.getPixelsFromDp(context, 8))).into((ImageView) holder.getView(Resource.getId(getContext(), "iv_pst_channel_choose_logo")));
        //渠道名称
        holder.setText(Resource.getId(getContext(), "tv_pst_channel_choose_name"), channel.name);
        //渠道tip
        AppCompatTextView tvTip = (AppCompatTextView) holder.getView(Resource.getId(getContext(), "tv_pst_channel_choose_tip"));
        // Only cft 2 shows the tip text, and the rebate button also needs a non-empty ad. The else
        // branch resets both views because holders are reused for other channels, and INVISIBLE
        // keeps the tip's layout space instead of removing it.
        if (channel.cft == 2) {
            holder.setVisible(Resource.getId(getContext(), "btn_pst_channel_choose_rebate"), !TextUtils.isEmpty(channel.ad));
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(channel.ad);
        } else {
            holder.setVisible(Resource.getId(getContext(), "btn_pst_channel_choose_rebate"), false);
            tvTip.setVisibility(View.INVISIBLE);
            tvTip.setText("");
        }
        //点击事件
        holder.setOnClick(Resource.getId(getContext(), "lin_pst_channel_choose"), this);
    }

}
