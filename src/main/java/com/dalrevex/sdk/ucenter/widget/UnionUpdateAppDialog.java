/*
 * Update prompt built from a UnionVersion: the forced flag is fixed at construction, onCreate
 * picks the text and buttons from it, and the confirm button calls openStore to open the store
 * listing for the running app's package. In the forced case there is no cancel button and the
 * dialog stays open after confirm, so the store is the only way on.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * Offers (updateType 1) or demands (updateType 2) an update; update opens the game's store
 * listing. A demanded update cannot be dismissed.
 */
public class UnionUpdateAppDialog extends AlertDialog {
    private final Activity activity;
    private final boolean forced;

    public UnionUpdateAppDialog(Activity activity, UnionVersion version) {
        super(activity, Resource.getStyle(activity, "union_sty_notice_dialog"));
        this.activity = activity;
        // A null version, or any updateType other than 2, gives the optional prompt.
        this.forced = version != null && version.updateType == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_update"));
        TextView tvDesc = findViewById(Resource.getId(getContext(), "tv_update_desc"));
        TextView btnCancel = findViewById(Resource.getId(getContext(), "btn_update_cancel"));
        TextView btnConfirm = findViewById(Resource.getId(getContext(), "btn_update_confirm"));
        tvDesc.setText(Resource.getStringValue(getContext(), forced ? "union_uc_update_forced_desc" : "union_uc_update_desc"));
        btnCancel.setVisibility(forced ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
                // Only the optional prompt closes; a forced one is still on screen when the user
                // comes back from the store.
                if (!forced) {
                    dismiss();
                }
            }
        });
        // Back closes only the optional prompt, and outside taps close neither kind.
        setCancelable(!forced);
        setCanceledOnTouchOutside(false);
    }

    private void openStore() {
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // When no installed app handles the market scheme, the same listing is opened as a web
        // page instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is only logged, and the dialog stays as it was.
            Logger.print("UnionUpdateAppDialog - openStore", e.toString());
        }
    }
}
