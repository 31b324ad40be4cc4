/*
 * A dismissible dialog shows one caller-supplied text in the union_layout_dialog_toast layout,
 * styled with union_sty_confirm_dialog.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;

/**
 * Shows an explanatory text; a tap outside or Back closes it.
 */
public class UnionToastDialog extends AlertDialog {
    private final String content;

    public UnionToastDialog(Context context, String content) {
        super(context, Resource.getStyle(context, "union_sty_confirm_dialog"));
        // The text is kept until onCreate, because the layout and its text view exist only once
        // the dialog is first shown.
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_toast"));
        TextView tvContent = findViewById(Resource.getId(getContext(), "tv_toast_content"));
        // setText accepts null and then shows nothing.
        tvContent.setText(content);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
