/*
 * AlertDialog with its own layout, styled by union_sty_notice_dialog. The constructor stores the
 * texts and the confirm listener, and onCreate binds them to the views. Cancel only dismisses.
 * Confirm reports BUTTON_POSITIVE with this dialog to the listener, through SingleClickListener.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.listener.SingleClickListener;

/**
 * Two-button confirm: cancel closes it, confirm calls the listener (which dismisses it itself).
 * The second text is hidden when empty.
 */
public class UnionNoticeDialog extends AlertDialog {
    private final String desc;
    private final String secondDesc;
    private final DialogInterface.OnClickListener confirmListener;

    public UnionNoticeDialog(Context context, String desc, String secondDesc, DialogInterface.OnClickListener confirmListener) {
        super(context, Resource.getStyle(context, "union_sty_notice_dialog"));
        this.desc = desc;
        this.secondDesc = secondDesc;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up after setContentView, since they don't exist before it.
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_notice"));
        TextView tvDesc = findViewById(Resource.getId(getContext(), "tv_notice_desc"));
        TextView tvSecond = findViewById(Resource.getId(getContext(), "tv_notice_desc_second"));
        TextView btnCancel = findViewById(Resource.getId(getContext(), "btn_notice_cancel"));
        TextView btnConfirm = findViewById(Resource.getId(getContext(), "btn_notice_confirm"));
        tvDesc.setText(desc);
        tvSecond.setText(secondDesc);
        // Empty or null gives GONE, so the layout closes the gap instead of leaving a blank line.
        tvSecond.setVisibility(TextUtils.isEmpty(secondDesc) ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only confirm is wrapped in SingleClickListener. A null confirmListener makes confirm do
        // nothing and leaves the dialog open.
        btnConfirm.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(UnionNoticeDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }));
    }
}
