/*
 * Collects an email address typed twice, asks the server to send a registration code to it, and
 * then moves on to the code page. Two text watchers keep the confirm button enabled only while
 * both trimmed fields are non-empty and equal. Each watcher reads the other field, so typing in
 * either one re-checks the match. The description text gets two clickable spans that open the
 * terms and privacy pages in a web dialog. On success, the email and the checkbox state are handed
 * to CaptchaFgt, and tracking events are logged for close, cancel, confirm and checking the box.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.RichTextClickable;
import com.dalrevex.sdk.ucenter.widget.UnionToastDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

public class RegisterFgt extends BaseFgt {
    /**
     * Its checked state is sent to CaptchaFgt as "remember" and is also logged when it becomes
     * checked.
     */
    private CheckBox mCbRegScheme;

    //邮箱地址输入
    private EditText mEtAddress;

    //邮箱地址校验
    private EditText mEtAddressConfirm;

    private TextView mTvRegDesc;

    private TextView mBtnConfirm;
    /**
     * Built in initData; onClick rebuilds it if it is still null when the remember icon is tapped.
     */
    private UnionToastDialog confirmDialog;

    /**
     * Watches the first field, mEtAddress, and compares its trimmed text with the confirmation
     * field.
     */
    private void linkEtConfirm() {
        //邮箱地址输入监听
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String first = editable.toString().trim();
                boolean isEmptyText = TextUtils.isEmpty(first);

                String second = TextUtils.isEmpty(mEtAddressConfirm.getText()) ? ""
                        : mEtAddressConfirm.getText().toString().trim();
                mBtnConfirm.setEnabled(!isEmptyText && first.equals(second));
            }
        };
        mEtAddress.addTextChangedListener(watcher);
    }

    /**
     * Watches the confirmation field, mEtAddressConfirm. The rule is the mirror of linkEtConfirm,
     * so the button state does not depend on which field changed last.
     */
    private void linkEtInputBtn() {

        //邮箱地址校验输入监听
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String second = editable.toString().trim();
                boolean isEmptyText = TextUtils.isEmpty(second);

                String first = TextUtils.isEmpty(mEtAddress.getText()) ? ""
                        : mEtAddress.getText().toString().trim();
                mBtnConfirm.setEnabled(!isEmptyText && second.equals(first));
            }
        };
        mEtAddressConfirm.addTextChangedListener(watcher);
    }

    /**
     * Turns the terms and privacy phrases inside the description string into underlined, themed
     * links that log a tracking event and open their configured URL in a web dialog.
     */
    private void setupRegDesc(FragmentActivity activity) {
        //服务条款链接
        View.OnClickListener termsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_privacy");
                WebViewDialogManager.getInstance().openUrl(activity,
                        ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };

        //隐私协议连接
        View.OnClickListener privacyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_privacy");
                WebViewDialogManager.getInstance().openUrl(activity,
                        ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };

        //获取文案
        String regDesc = Resource.getStringValue(activity, "union_reg_input_reg_desc");
        String terms = Resource.getStringValue(activity, "union_reg_input_reg_desc_terms");
        String privacyPolicy = Resource.getStringValue(activity, "union_reg_input_reg_desc_policy");

        //链接
        SpannableString spannableString = new SpannableString(regDesc);
        RichTextClickable termsClickable = new RichTextClickable(termsClickListener);
        termsClickable.setShowUnderline(true);
        termsClickable.setTextColor(ResourcesCompat.getColor(getResources(),
                Resource.getColor(getContext(), "union_theme_red_enable"), null));
        // The span runs from the first occurrence of the terms phrase to its end. The phrase must
        // appear in regDesc, because indexOf returns -1 otherwise and setSpan rejects a negative
        // start.
        spannableString.setSpan(termsClickable, regDesc.indexOf(terms), regDesc.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私协议连接
        RichTextClickable privacyClickable = new RichTextClickable(privacyClickListener);
        privacyClickable.setShowUnderline(true);
        privacyClickable.setTextColor(ResourcesCompat.getColor(getResources(),
                Resource.getColor(getContext(), "union_theme_red_enable"), null));
        // Same range rule for the privacy phrase; only its first occurrence becomes clickable.
        spannableString.setSpan(privacyClickable, regDesc.indexOf(privacyPolicy), regDesc.indexOf(privacyPolicy)
                + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable spans receive taps, and a highlight color of 0 is
        // fully transparent, so no background flashes on a tap.
        mTvRegDesc.setMovementMethod(LinkMovementMethod.getInstance());
        mTvRegDesc.setHighlightColor(0);
        mTvRegDesc.setText(spannableString);
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_register");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // The dialog is built here with the remember-on-device text, ready for the remember icon.
        String remember = Resource.getStringValue(activity, "union_common_remember_on_device_desc");
        confirmDialog = new UnionToastDialog(activity, remember);
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        //取消按钮
        TextView cancelButton = findViewById(Resource.getId(getContext(), "btn_reg_cancel"), TextView.class);
        mBtnConfirm = findViewById(Resource.getId(getContext(), "btn_reg_confirm"), TextView.class);

        //注册协议的勾选按钮
        TextView tvRegScheme = findViewById(Resource.getId(getContext(), "tv_check_scheme_reg"), TextView.class);
        mTvRegDesc = findViewById(Resource.getId(getContext(), "tv_register_desc"), TextView.class);
        ImageView ivRemember = findViewById(Resource.getId(getContext(), "iv_reg_input_remember"), ImageView.class);
        mCbRegScheme = findViewById(Resource.getId(getContext(), "cb_agree_reg_scheme"), CheckBox.class);
        mEtAddress = findViewById(Resource.getId(getContext(), "et_email_address"), EditText.class);
        mEtAddressConfirm = findViewById(Resource.getId(getContext(), "et_email_address_confirm"), EditText.class);
        // Cancel, confirm, the scheme text and the remember icon all route into onClick below.
        setOnClickListener(cancelButton, mBtnConfirm, tvRegScheme, ivRemember);

        // Watchers only act on later text changes, so the confirm button's starting state comes
        // from the layout.
        linkEtInputBtn();
        linkEtConfirm();
        setupRegDesc(activity);

        //关闭
        ImageView ivClose = findViewById(Resource.getId(getContext(), "iv_close"), ImageView.class);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClick: ");
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_close");
                PageUtils.finishActivity(activity);
            }
        });

        //初始勾选状态埋点
        if (mCbRegScheme.isChecked()) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_autologin");
        }
        mCbRegScheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_autologin");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        //取消（注册点击事件）
        if (view.getId() == Resource.getId(getContext(), "btn_reg_cancel")) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_cancel");
            PageUtils.popFgt(activity);
        } else if (view.getId() == Resource.getId(getContext(), "btn_reg_confirm")) { //确认注册
            // Only emptiness is checked here; the match between the two fields relies on the
            // watchers having enabled the button.
            if (!TextUtils.isEmpty(mEtAddressConfirm.getText())) {

                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_reg_ok");
                String email = TextUtils.isEmpty(mEtAddressConfirm.getText()) ? ""
                        : mEtAddressConfirm.getText().toString().trim();
                // The trimmed confirmation email is sent with the fixed purpose string shown.
                SendGuardCode request = new SendGuardCode(email, "goat_register");
                UnionHttpApi.sendCaptchaToEmail(activity, request, new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                    @Override
                    public void onError(Exception e) {
                        toastMsg(e.getMessage());
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        toastMsg(errMsg);
                    }

                    @Override
                    public void onSuccess(String msg, None none) {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        // The checkbox is read when the server answers, not when the button was
                        // tapped.
                        bundle.putBoolean("remember", mCbRegScheme.isChecked());
                        PageUtils.startFgt(activity, CaptchaFgt.class, "visitor_in_2_register_2_captcha", bundle);
                    }
                }), new TypeToken<Resp<None>>() {
                });
            }
        } else if (view.getId() == Resource.getId(getContext(), "tv_check_scheme_reg")) { //支持整个textview点击
            // Tapping the scheme text toggles the checkbox, which also fires its change listener
            // and tracking.
            mCbRegScheme.setChecked(!mCbRegScheme.isChecked());
        } else if (view.getId() == Resource.getId(getContext(), "iv_reg_input_remember")) {
            if (confirmDialog == null) {
                String remember = Resource.getStringValue(activity, "union_common_remember_on_device_desc");
                confirmDialog = new UnionToastDialog(activity, remember);
            }
            confirmDialog.show();
        } else {
            super.onClick(view);
        }
    }
}
