/*
 * Drop-down list of saved accounts in a RecyclerView, driven by a LoginAccountAdapter.
 * setAdapterListener creates the adapter, so it must be called before setData or show, which both
 * use it. show sizes the window to the anchor plus shadow margins, then tells the adapter which
 * text is selected.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.adapter.LoginAccountAdapter;

import java.util.List;

public class AccountListPopupWindow extends PopupWindow {

    private static final int SHADOW_WIDTH = 8;

    private static final int TOP_HEIGHT = 32;
    private static final int BOTTOM_HEIGHT = 24;
    public static final int MIN_SIZE = 3;

    private Context context;
    private LoginAccountAdapter adapter;
    private RecyclerView rvAccount;
    private BiConsumer<View, ItemData<AccountEntity>> action;

    public AccountListPopupWindow(Context context){
        super(context);
        this.context = context;
        setBackgroundDrawable(new BitmapDrawable());
        View contentView =
            LayoutInflater.from(context).inflate(Resource.getLayout(context, "union_popup_account_list"),null);
        setContentView(contentView);
        initView(context);
    }

    private float dp2px(float dpValue) {
        return UiUtils.dp2px(context, dpValue);
    }

    private void initView(Context context) {
        rvAccount = getContentView().findViewById(Resource.getId(context, "lv_account"));
        rvAccount.setLayoutManager(new CustomLinearLayoutManager(context));
    }

    /**
     * Each call creates a new adapter, so data given to an earlier adapter is not carried over and
     * must be set again.
     */
    public void setAdapterListener(BiConsumer<View, ItemData<AccountEntity>> action) {
        this.action = action;
        adapter = new LoginAccountAdapter(context,action);
        rvAccount.setAdapter(adapter);
    }

    public void setData(List<AccountEntity> data) {
        adapter.setData(data);
    }

    public void show(View anchor, String text) {
        // The window is three shadow widths wider than the anchor and shifted left by one. It
        // therefore overhangs the anchor by one shadow width on the left and two on the right.
        setWidth((int)(anchor.getMeasuredWidth()+dp2px(SHADOW_WIDTH)*3));
        showAsDropDown(anchor, (int)-dp2px(SHADOW_WIDTH), 0);
        adapter.setSelectedText(text);
    }
}
