/*
 * Shows the notice layout with a negative and a positive button, both registered through
 * setOnClickListener. The getters let code holding the fragment change the buttons, but they
 * return null until initView has run.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.common;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;

/**
 * 通用二选一提示界面
 */
public class ChoseFgt extends BaseFgt {

    private TextView mBtnNegative;
    private TextView mBtnPositive;

    public TextView getBtnNegative() {
        return mBtnNegative;
    }

    public TextView getBtnPositive() {
        return mBtnPositive;
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_notice");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        mBtnNegative = findViewById(Resource.getId(getContext(), "btn_select_negative"), TextView.class);
        mBtnPositive = findViewById(Resource.getId(getContext(), "btn_select_positive"), TextView.class);

        // ChoseFgt does not override onClick, so taps on either button go to BaseFgt's handler.
        setOnClickListener(mBtnNegative, mBtnPositive);

    }
}
