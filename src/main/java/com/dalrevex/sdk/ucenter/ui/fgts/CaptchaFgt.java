/*
 * Code-entry page reached after a code was sent to "email"; action decides between login and
 * registration. initView reads the arguments, highlights the address, enables confirm only for
 * non-blank input and starts the resend countdown. Confirm either forwards e-mail, code and
 * remember to LoadBindFgt or calls register. Resend asks the server again with the matching action
 * and restarts the countdown on success. onDestroyView cancels the timer so it no longer touches
 * the destroyed layout.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.captcha.CaptchaView;

/**
 * Asks for the code mailed to "email". For a login it hands e-mail, code and "remember" to
 * LoadBindFgt; for a registration it registers the G account here and goes on to the avatar page.
 */
public class CaptchaFgt extends BaseFgt {
    /**
     * Resend wait in ms. The timer ticks every second, so the label counts down from 60.
     */
    private static final long RESEND_WAIT_MS = 60000;

    private CaptchaView cvCaptcha;
    private TextView btnConfirm;
    private TextView tvResend;
    private CountDownTimer resendTimer;
    private String email;
    /**
     * Whether to store the signed-in user in the local database; false when the argument is
     * missing.
     */
    private boolean remember;

    private boolean isRegister() {
        // Only this exact action means registration. Any other, including null for an activity's
        // first page, is treated as login.
        return "visitor_in_2_register_2_captcha".equals(action);
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_captcha");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        Bundle bundle = getArguments();
        // A missing bundle or key gives an empty address rather than null, so the formatting and
        // highlighting below always get a string.
        email = bundle == null ? "" : bundle.getString("email", "");
        remember = bundle != null && bundle.getBoolean("remember");

        cvCaptcha = findViewById(Resource.getId(getContext(), "cv_captcha"), CaptchaView.class);
        btnConfirm = findViewById(Resource.getId(getContext(), "btn_captcha_confirm"), TextView.class);
        tvResend = findViewById(Resource.getId(getContext(), "tv_captcha_resend"), TextView.class);
        TextView btnBack = findViewById(Resource.getId(getContext(), "btn_captcha_back"), TextView.class);
        TextView tvDesc = findViewById(Resource.getId(getContext(), "tv_captcha_desc"), TextView.class);
        UiUtils.setTextHighLight(activity, Resource.getStringValue(activity, "union_uc_captcha_desc", email), email, tvDesc);
        setOnClickListener(btnConfirm, tvResend, btnBack);

        // Starts disabled because the field is empty. The watcher below enables it once the
        // trimmed input is non-empty, so "  " keeps it off. Only emptiness is checked, not the
        // code's length.
        btnConfirm.setEnabled(false);
        cvCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        // The code was just sent by the page before, so a new one may be asked for only later.
        startResendWait();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_captcha_confirm")) {
            if (isRegister()) {
                register(cvCaptcha.getInputContent());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("captcha", cvCaptcha.getInputContent());
                bundle.putBoolean("remember", remember);
                // On login the code is not checked here; LoadBindFgt receives it in the bundle.
                PageUtils.startFgt(activity, LoadBindFgt.class, bundle);
            }
        } else if (v.getId() == Resource.getId(getContext(), "tv_captcha_resend")) {
            resend();
        } else if (v.getId() == Resource.getId(getContext(), "btn_captcha_back")) {
            PageUtils.popFgt(activity);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Registers the e-mail as the current user's G account; a wrong code leaves the user here
     * with the server's message.
     */
    private void register(String captcha) {
        // Role may be null. In that case both ids go as empty strings, and so does either id that
        // is null on its own.
        UnionRole role = AuthManager.getUserCenterRole();
        JsonObject payloads = new JsonObject();
        payloads.addProperty("email", email);
        payloads.addProperty("captcha", captcha);
        // Same action string that resend uses when asking for a registration code.
        payloads.addProperty("action", "goat_register");
        payloads.addProperty("role_id", role != null && role.getRoleId() != null ? role.getRoleId() : "");
        payloads.addProperty("server_id", role != null && role.getServerId() != null ? role.getServerId() : "");
        // The payload travels as a JSON string inside LoginWithBindThird with type "goat";
        // DispatcherWithLoading wraps a dispatcher that handles only success.
        UnionHttpApi.signInWithBindThird(activity, new LoginWithBindThird("goat", payloads.toString()),
                new DispatcherWithLoading<UnionUser>(activity, new DispatcherSuccess<UnionUser>() {
                    @Override
                    public void onSuccess(String msg, UnionUser user) {
                        if (remember) {
                            // Saved only when the login page asked to remember; the server's user
                            // is inserted or updates the stored entry.
                            UserCenter.getLocalDatabase(activity).insertOrUpdate(user);
                        }
                        PageUtils.startFgt(activity, SetUserInfoFgt.class, "register_2_avatar", null, true);
                    }
                }), new TypeToken<Resp<UnionUser>>() {
                });
    }

    private void resend() {
        // The server is told which flow the new code is for: "goat_register" for registration,
        // "goat_login" otherwise.
        String sendAction = isRegister() ? "goat_register" : "goat_login";
        UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, sendAction),
                new DispatcherWithLoading<None>(activity, new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String msg, None data) {
                        // The countdown restarts only after the server accepts the request; on
                        // failure the resend link stays enabled.
                        startResendWait();
                    }
                }), new TypeToken<Resp<None>>() {
                });
    }

    private void startResendWait() {
        tvResend.setEnabled(false);
        // Cancelling the earlier timer keeps two countdowns from writing the label at once.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(RESEND_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so +1 rounds up. For example, 59998 ms left shows
                // 60, 999 ms shows 1, and 0 never appears before onFinish.
                tvResend.setText(Resource.getStringValue(getContext(), "union_uc_captcha_resend_wait", millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                tvResend.setEnabled(true);
                tvResend.setText(Resource.getStringValue(getContext(), "union_uc_captcha_resend"));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
