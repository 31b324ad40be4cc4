package com.dalrevex.sdk.views.toast;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.views.DefaultDialog;

public class LoadingDialog
extends DefaultDialog
implements DialogInterface.OnCancelListener {
    private final TextView tips;

    public LoadingDialog(Context context) {
        super(context, Resource.getStyle(context, "UnionMainDialog"));
        this.getWindow().requestFeature(1);
        this.getWindow().setBackgroundDrawableResource(17170445);
        this.setContentView(Resource.getLayout(context, "union_loading"));
        this.tips = (TextView)this.findViewById(Resource.getId(context, "union_loading_txt"));
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener((DialogInterface.OnCancelListener)this);
    }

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
        this.tips.setText(tipsId);
        this.show();
    }

    public void showTips(String tips) {
        this.tips.setVisibility(TextUtils.isEmpty((CharSequence)tips) ? 8 : 0);
        if (!TextUtils.isEmpty((CharSequence)tips)) {
            this.tips.setText((CharSequence)tips);
        }
        this.show();
    }
}
