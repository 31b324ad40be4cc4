/*
 * Asks the user to accept the service terms and privacy policy before continuing. The dialog
 * cannot be cancelled. The body text gets two tappable phrases that open the terms and privacy
 * URLs from ConfigStorage in a web dialog. Confirming dismisses the dialog and reports success to
 * the dispatcher. Declining dismisses it and ends the process. setupDesc runs in onCreate after
 * the layout is set, because it looks up the text view there, and it uses the current activity
 * from LifecycleCallback for resources and the web dialogs.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.webview.WebViewDialogManager;

public class UnionPrivacyPolicyDialog extends AlertDialog {

    /**
     * Receives the success result when the user agrees. No result is sent on the decline path.
     */
    private final Dispatcher<String> dispatcher;

    public UnionPrivacyPolicyDialog(Context context, Dispatcher<String> dispatcher) {
        super(context, Resource.getStyle(context, "union_sty_notice_dialog"));
        this.dispatcher = dispatcher;
    }

    private void setupDesc(final Activity activity) {
        final View.OnClickListener termsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from ConfigStorage at tap time, not when the dialog is built.
                WebViewDialogManager.getInstance()
                                    .openUrl(activity, ConfigStorage.getCfg()
                                                                    .getTeamOfServiceUrl());
            }
        };
        final View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance()
                                    .openUrl(activity, ConfigStorage.getCfg()
                                                                    .getPrivacyAgreementUrl());
            }
        };
        String fullInfo = Resource.getStringValue(activity, "union_privacy_policy_desc");
        String privacyTs = Resource.getStringValue(activity, "union_privacy_policy_ts");
        String privacyPp = Resource.getStringValue(activity, "union_privacy_policy_pp");
        SpannableString spannableString = new SpannableString(fullInfo);
        RichTextClickable termsClickable = new RichTextClickable(termsListener).setShowUnderline(true)
                                                                                .setTextColor(ResourcesCompat.getColor(activity.getResources(), Resource.getColor(activity, "union_theme_red_enable"), null));
        // The span starts one character after the phrase's match and ends one before its end,
        // leaving the first and last characters unlinked. For an 8-character phrase found at index
        // 20, the span covers indexes 21 to 26. The same rule is applied to the privacy phrase
        // below.
        spannableString.setSpan(termsClickable, fullInfo.indexOf(privacyTs) + 1, fullInfo.indexOf(privacyTs) - 1 + privacyTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RichTextClickable privacyClickable = new RichTextClickable(privacyListener).setShowUnderline(true)
                                                                                    .setTextColor(ResourcesCompat.getColor(activity.getResources(), Resource.getColor(activity, "union_theme_red_enable"), null));
        spannableString.setSpan(privacyClickable, fullInfo.indexOf(privacyPp) + 1, fullInfo.indexOf(privacyPp) - 1 + privacyPp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvContent = findViewById(Resource.getId(getContext(), "tv_confirm_content_dialog"));
        // LinkMovementMethod makes the text view deliver taps to click spans. The transparent
        // highlight removes the tint shown on a tapped span.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        tvContent.setText(spannableString);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_privacy_policy"));
        View btnCancel = findViewById(Resource.getId(getContext(), "btn_selected_cancel_dialog"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnionPrivacyPolicyDialog.this.dismiss();
                // Dismissing first and then calling System.exit(0) terminates the whole app
                // process, not just this screen.
                System.exit(0);
            }
        });
        View btnConfirm = findViewById(Resource.getId(getContext(), "btn_confirm_dialog"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnionPrivacyPolicyDialog.this.dismiss();
                // The dialog is dismissed before the result is reported, so the success callback
                // runs with the dialog already closing.
                DispatcherManager.getInstance()
                                 .onSuccess(dispatcher, "Agree", "I had agree it");
            }
        });
        // The link handlers capture this activity, not the dialog's own context.
        setupDesc(LifecycleCallback.CREATE.getCurrentActivity());
        // Back presses and outside taps are both blocked, so one of the two buttons must be used
        // to leave the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
