/*
 * Entry page for a user who is not signed in. It logs a sign-in page view, then routes the login,
 * register and FAQ buttons to their pages. Each routed click logs its own tracking event before
 * opening the next page, and any other click goes to the base handler.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

public class VisitorFgt extends BaseFgt {

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_visitor");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_signin");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        // All three buttons share onClick, which tells them apart by resource id.
        setOnClickListener(
                findViewById(Resource.getId(getContext(), "tv_topbar_right"), TextView.class),
                findViewById(Resource.getId(getContext(), "btn_login_choose"), TextView.class),
                findViewById(Resource.getId(getContext(), "btn_reg_choose"), TextView.class)
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_login_choose")) {
            // 至登陆输入界面
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_login");
            // The extra string tells LoginFgt it was reached from this page; the register and FAQ
            // pages are opened without one.
            PageUtils.startFgt(activity, LoginFgt.class, "visitor_in_2_login");
        } else if (v.getId() == Resource.getId(getContext(), "btn_reg_choose")) {
            // 至注册界面
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg");
            PageUtils.startFgt(activity, RegisterGuideFgt.class);
        } else if (v.getId() == Resource.getId(getContext(), "tv_topbar_right")) {
            // 至FAQ界面
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_faq");
            PageUtils.startFgt(activity, FaqFgt.class);
        } else {
            super.onClick(v);
        }
    }
}
