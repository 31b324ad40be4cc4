/*
 * Lists consent settings as rows with a title, a description and an on/off switch, built on the
 * shared ListAdapter base. Binding sets each switch from its item's button value, and each toggle
 * writes its new value back into the item at that position. The list therefore holds the user's
 * choices, and clicks go to the optional itemAction.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;

public class ConsentModeAdapter extends ListAdapter<UnionContentSettingItemInfo> {

    /**
     * Null when the one-argument constructor is used, in which case click does nothing.
     */
    private BiConsumer<View, ItemData<UnionContentSettingItemInfo>> itemAction;

    private boolean isScreenLandscape;

    public ConsentModeAdapter(Context context) {
        super(context);
    }

    public ConsentModeAdapter(Context context, boolean isScreenLandscape, BiConsumer<View, ItemData<UnionContentSettingItemInfo>> itemAction) {
        super(context);
        this.isScreenLandscape = isScreenLandscape;
        this.itemAction = itemAction;
    }

    @Override
    protected void click(View view, ItemData<UnionContentSettingItemInfo> data) {
        if (null != itemAction) {
            // Errors thrown by the callback are printed here and are not passed up into the click
            // handling.
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_consent");
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, UnionContentSettingItemInfo bean) {
        holder.setText(Resource.getId(getContext(), "tv_title"), bean.getItemTitle());
        holder.setText(Resource.getId(getContext(), "tv_describe"), bean.getItemDesc());
        SwitchCompat switchCompat = (SwitchCompat) holder.getView(Resource.getId(getContext(),"s_switch"));
        // A recycled row still has the listener of the item it showed before; it must not see
        // this item's state being set.
        switchCompat.setOnCheckedChangeListener(null);
        // item button "2" means switched on, "1" switched off
        holder.setSwitchChecked(Resource.getId(getContext(), "s_switch"), TextUtils.equals(bean.getItemButton(), "2"));
        // The listener updates whichever item sits at the bound position at the moment the switch
        // is toggled.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                get(position).setItemButton(isChecked ? "2" : "1");
            }
        });
    }

}
