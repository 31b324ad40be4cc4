/*
 * Terms page of account deletion on the ChoseFgt two-button layout. initView fills the title and
 * terms, appends the undo deadline only when regretTime is positive, and labels both buttons.
 * Cancel closes the activity. Agree opens AccountDeleteDirectionFgt and passes the same argument
 * bundle on. formatTime is package-private and is also used by AccountDeleteSuccessFgt.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.ui.fgts.common.ChoseFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

/**
 * Terms of the account deletion, with the last moment ("regretTime", epoch seconds) it can still
 * be undone. Agreeing goes on to AccountDeleteDirectionFgt with the verified binding "type".
 */
public class AccountDeleteTermFgt extends ChoseFgt {

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        TextView tvTitle = findViewById(Resource.getId(getContext(), "tv_select_title"), TextView.class);
        TextView tvContent = findViewById(Resource.getId(getContext(), "tv_select_content"), TextView.class);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(Resource.getStringValue(activity, "union_uc_delete_terms_title"));
        Bundle bundle = getArguments();
        int regretTime = bundle == null ? 0 : bundle.getInt("regretTime");
        String terms = Resource.getStringValue(activity, "union_uc_delete_terms");
        // A zero or negative value, including a missing argument, skips the deadline line instead
        // of printing the epoch start.
        if (regretTime > 0) {
            terms += "\n" + Resource.getStringValue(activity, "union_uc_delete_regret", formatTime(regretTime));
        }
        tvContent.setText(terms);
        getBtnNegative().setText(Resource.getStringValue(activity, "union_common_btn_cancel"));
        getBtnPositive().setText(Resource.getStringValue(activity, "union_uc_delete_agree"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_select_negative")) {
            PageUtils.finishActivity(activity);
        } else if (v.getId() == Resource.getId(getContext(), "btn_select_positive")) {
            // Forwards getArguments() unchanged, so the next page gets the same keys, including
            // "type" and "regretTime".
            PageUtils.startFgt(activity, AccountDeleteDirectionFgt.class, null, getArguments(), true);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Converts epoch seconds to a local-time "yyyy-MM-dd HH:mm" string. Multiplying by 1000L
     * widens to long first, so large second counts don't overflow int. For example, 86400 becomes
     * 86400000 ms, one day after the epoch start.
     */
    static String formatTime(int epochSeconds) {
        return DateFormat.format("yyyy-MM-dd HH:mm", epochSeconds * 1000L).toString();
    }
}
