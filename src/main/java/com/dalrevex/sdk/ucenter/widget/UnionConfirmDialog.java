/*
 * Shows a dialog with a title, body text and a single button, built from the confirm layout and
 * style resources. The title is hidden when it is empty, and the body text uses the gravity given
 * to the constructor, LEFT by default. The button either closes the dialog or forwards the click
 * to the supplied listener.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.listener.SingleClickListener;

/**
 * 只有确认按钮的对话框
 */
public class UnionConfirmDialog extends AlertDialog {

    private String mTitle; //标题
    private String mContent; //主体内容
    private DialogInterface.OnClickListener mClickListener;
    /**
     * A Gravity constant applied only to the body text view, not the title.
     */
    private int gravity;

    public UnionConfirmDialog(Context context, String title, String content) {
        this(context, title, content, Gravity.LEFT, null);
    }

    public UnionConfirmDialog(Context context, String title, String content, int gravity) {
        this(context, title, content, gravity, null);
    }

    public UnionConfirmDialog(Context context, String title, String content, int gravity, DialogInterface.OnClickListener clickListener) {
        super(context, Resource.getStyle(context, "union_sty_confirm_dialog"));
        this.mTitle = title;
        this.mContent = content;
        this.gravity = gravity;
        mClickListener = clickListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_confirm"));
        TextView tvContent = findViewById(Resource.getId(getContext(), "tv_confirm_content_dialog"));
        TextView tvTitle = findViewById(Resource.getId(getContext(), "tv_confirm_title_dialog"));
        tvTitle.setText(mTitle);
        tvContent.setText(mContent);
        tvContent.setGravity(gravity);
        // A null or empty title hides the title view entirely instead of showing a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        TextView tvBtn = findViewById(Resource.getId(getContext(), "btn_confirm_dialog"));
        // Without a listener the button just closes the dialog. A listener must call dismiss if it
        // wants to close; it receives which = 0.
        if (mClickListener != null) {
            // Only the listener path is wrapped in SingleClickListener; the plain dismiss path is
            // not.
            tvBtn.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(UnionConfirmDialog.this, 0);
                }
            }));
        } else {
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setConfirmTitle(String title) {
        // The title view comes from the layout set in onCreate. This changes only the displayed
        // text, not mTitle or the title's visibility.
        TextView confirmView = findViewById(Resource.getId(getContext(), "tv_confirm_title_dialog"));
        confirmView.setText(title);
    }
}
