/*
 * Shows the confirm layout with a description text and one confirm button, both exposed through
 * getters so callers can set the text and reach the button. Both getters return null before
 * initView runs. Only the button is registered for clicks, and with no onClick override here, its
 * taps go to BaseFgt's handler.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.common;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;

public class ConfirmFgt extends BaseFgt {
    private TextView mTvConfirmDesc;
    private TextView mBtnConfirm;

    public TextView getBtnConfirm() {
        return mBtnConfirm;
    }


    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_confirm");
    }

    public TextView getTvConfirmDesc() {
        return mTvConfirmDesc;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        mTvConfirmDesc = findViewById(Resource.getId(getContext(), "tv_common_confirm_text"), TextView.class);
        mBtnConfirm = findViewById(Resource.getId(getContext(), "btn_reg_confirm_confirm"), TextView.class);
        setOnClickListener(mBtnConfirm);
    }

}
