/*
 * Reward confirmation dialog: a UnionNoticeDialog whose message is the string resource
 * union_uc_reward_confirm_desc.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.dalrevex.sdk.common.utils.Resource;

/**
 * Asks once per role whether a welfare reward should be sent to the current role.
 */
public class UnionRewardConfirmDialog extends UnionNoticeDialog {

    public UnionRewardConfirmDialog(Context context, DialogInterface.OnClickListener confirmListener) {
        // The second text is passed empty, and confirmListener is handed on unchanged.
        super(context, Resource.getStringValue(context, "union_uc_reward_confirm_desc"), "", confirmListener);
    }
}
