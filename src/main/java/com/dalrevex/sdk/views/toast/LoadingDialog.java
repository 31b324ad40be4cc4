/*
 * Transparent, untitled loading dialog whose style, layout and text view are looked up by name
 * through Resource; it shows an optional tip line. Cancelling is turned off here and the cancel
 * listener does nothing, so the back key can close it only after a later setCancelable(true) call
 * from outside.
 */
package com.dalrevex.sdk.views.toast;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.views.DefaultDialog;

public class LoadingDialog
extends DefaultDialog
implements DialogInterface.OnCancelListener {
    private final TextView tips;

    public LoadingDialog(Context context) {
        super(context, Resource.getStyle(context, "UnionMainDialog"));
        // requestFeature must run before setContentView, so the window is set up first.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(Resource.getLayout(context, "union_loading"));
        this.tips = this.findViewById(Resource.getId(context, "union_loading_txt"));
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(this);
    }

    /**
     * Registered as the cancel listener but empty; a cancel only dismisses the dialog.
     */
    public void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        super.show();
    }

    public void showTips(int tipsId) {
        // Visibility is left unchanged, so after an empty string has hidden the line, text set by
        // resource id stays hidden.
        this.tips.setText(tipsId);
        this.show();
    }

    public void showTips(String tips) {
        // Null or empty text hides the line rather than leaving a blank row; the old text stays
        // set but is not visible.
        this.tips.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(tips)) {
            this.tips.setText(tips);
        }
        this.show();
    }
}
