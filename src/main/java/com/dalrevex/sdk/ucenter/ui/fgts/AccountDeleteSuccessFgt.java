/*
 * Final page of account deletion on the ConfirmFgt layout. initView writes the two epoch-second
 * times from the arguments into the confirm text through AccountDeleteTermFgt.formatTime. initData
 * signs the user out and announces the revoke event. The confirm button closes the whole activity,
 * and any other click falls through to the parent handlers.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.ui.fgts.common.ConfirmFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

/**
 * End of the delete flow: shows when the account goes ("deleteTime") and until when signing in
 * undoes it ("regretTime"), logs the user out and fires the revoke callback.
 */
public class AccountDeleteSuccessFgt extends ConfirmFgt {

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        Bundle bundle = getArguments();
        // A missing bundle or key gives 0, which formatTime shows as the epoch start instead of
        // failing.
        int deleteTime = bundle == null ? 0 : bundle.getInt("deleteTime");
        int regretTime = bundle == null ? 0 : bundle.getInt("regretTime");
        getTvConfirmDesc().setText(Resource.getStringValue(activity, "union_uc_delete_success",
                AccountDeleteTermFgt.formatTime(deleteTime), AccountDeleteTermFgt.formatTime(regretTime)));
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // The deleted account stops being the signed-in one.
        AuthManager.logout(activity);
        // Dispatched after the logout call, with the fixed message "Successfully" and an empty
        // None as payload.
        DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeRevokeAccountEvent(), "Successfully", new None());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_reg_confirm_confirm")) {
            // Confirm closes the activity instead of returning to the earlier deletion pages.
            PageUtils.finishActivity(activity);
        } else {
            super.onClick(v);
        }
    }
}
