/*
 * Closing page of registration on the ConfirmFgt layout. initView colours every G ID mention in
 * the success text. initData dispatches the bind-G event with whatever AuthManager reports as the
 * current user. Confirm finishes the activity, and other clicks fall through to the parent.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.ui.fgts.common.ConfirmFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

/**
 * Last page of the registration: tells the game the G account is bound (bind-G callback with the
 * current user) and closes the user center on confirm.
 */
public class RegisterSuccessFgt extends ConfirmFgt {

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        UiUtils.setGIdHighLight(activity, Resource.getStringValue(activity, "union_uc_register_success"), getTvConfirmDesc());
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // The user is read when initData runs, not passed in through the arguments.
        DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeBindGEvent(), "Successfully", AuthManager.currentLoginUser(activity));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_reg_confirm_confirm")) {
            PageUtils.finishActivity(activity);
        } else {
            super.onClick(v);
        }
    }
}
