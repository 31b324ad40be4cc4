/*
 * Recharge welfare list: each WelfareGift row shows its level and two reward images whose picture
 * and selected state follow the reward status. setIcon supplies the image URLs for each side and
 * status, and setGLevel stores the user's level for callers to read back. notifyReward marks a
 * reward as claimed and redraws only that row. Taps on either image go to itemAction with the
 * tapped view, so the action can tell the sides apart by the view's id.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.bean.WelfareGift;
import com.dalrevex.sdk.ucenter.bean.WelfareIcon;

/**
 * Welfare rows: the level, its left reward (iv_diamond) and right reward (iv_gift), each drawn
 * with the icon of its status (0 cannot claim, 1 can claim, 2 claimed).
 */
public class RechargeWelfareAdapter extends ListAdapter<WelfareGift> {
    private final BiConsumer<View, ItemData<WelfareGift>> itemAction;
    private WelfareIcon icon;
    private int gLevel;

    public RechargeWelfareAdapter(Context context, BiConsumer<View, ItemData<WelfareGift>> itemAction) {
        super(context);
        this.itemAction = itemAction;
    }

    public void setIcon(WelfareIcon icon) {
        this.icon = icon;
    }

    /**
     * The user's level; empty or unreadable counts as 0.
     */
    public void setGLevel(String level) {
        try {
            // "12" gives 12 and " 7 " gives 7 after trimming, while "7a" throws and falls through
            // to 0 below.
            gLevel = TextUtils.isEmpty(level) ? 0 : Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            gLevel = 0;
        }
    }

    public int getGLevel() {
        return gLevel;
    }

    /**
     * Marks the left (type 1) or right (type 2) reward of a row as claimed.
     */
    public void notifyReward(int position, int type) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= size()) {
            return;
        }
        // Any type other than 1 is treated as the right reward.
        if (type == 1) {
            get(position).setLeftStatus(2);
        } else {
            get(position).setRightStatus(2);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void click(View view, ItemData<WelfareGift> data) {
        // Rows without a gift are ignored, and an exception from the action is printed, not
        // thrown.
        if (itemAction != null && data.data != null) {
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_welfare");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, WelfareGift gift) {
        // The gift's level is passed as the format argument of the union_uc_welfare_level string.
        holder.setText(Resource.getId(getContext(), "tv_level"), Resource.getStringValue(getContext(), "union_uc_welfare_level", gift.getLevel()));
        ImageView left = (ImageView) holder.getView(Resource.getId(getContext(), "iv_diamond"));
        ImageView right = (ImageView) holder.getView(Resource.getId(getContext(), "iv_gift"));
        // Only a claimable reward, status 1, is drawn selected.
        left.setSelected(gift.getLeftStatus() == 1);
        right.setSelected(gift.getRightStatus() == 1);
        // Without icons, no image is loaded into either view.
        if (icon != null) {
            Glide.with(getContext()).load(iconOf(gift.getLeftStatus(), icon.getLeftNo(), icon.getLeftCan(), icon.getLeftHas())).into(left);
            Glide.with(getContext()).load(iconOf(gift.getRightStatus(), icon.getRightNo(), icon.getRightCan(), icon.getRightHas())).into(right);
        }
        holder.setOnClick(Resource.getId(getContext(), "iv_diamond"), this);
        holder.setOnClick(Resource.getId(getContext(), "iv_gift"), this);
    }

    private String iconOf(int status, String no, String can, String has) {
        // Status 1 picks can, 2 picks has, and 0 or any other value picks no.
        return status == 1 ? can : status == 2 ? has : no;
    }
}
