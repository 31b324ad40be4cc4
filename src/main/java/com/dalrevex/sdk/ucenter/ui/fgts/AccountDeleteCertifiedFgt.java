/*
 * Checks the logged-in user's identity again before account deletion, trying the user's bound
 * login methods one at a time. initData asks the server whether deletion is possible and stores
 * regretTime. initView fills in the account hint for the first bound type. Each press of the right
 * button runs checkThird on the bind-list entry at index: a password for "common", an email
 * captcha for "goat", or a plugin login for google, facebook, vk and pgs, skipping entries that
 * cannot be used. checkBindStatus sends the gathered credentials, and a server reply naming the
 * current user opens AccountDeleteTermFgt with the type and regretTime.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.GetBindingStatus;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.ucenter.bean.BindStatus;
import com.dalrevex.sdk.ucenter.bean.CanDeleteAccount;
import com.dalrevex.sdk.ucenter.ui.UserCenterActivity;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.UnionConfirmDialog;
import com.dalrevex.sdk.ucenter.widget.captcha.CaptchaView;

public class AccountDeleteCertifiedFgt extends BaseFgt {
    private TextView tvDescribe, tvLeft, tvRight;
    private ConstraintLayout clyContentContainer;
    private EditText etContent;
    private CaptchaView cvCaptcha;

    /**
     * Position in the current user's bind list of the login method being tried; checkThird moves
     * it forward past methods that cannot be used.
     */
    private int index = 0;
    /**
     * Grace period returned by the can-delete check; it stays 0 if that reply has no body, and it
     * is passed on to the terms page.
     */
    private int regretTime;

    /**
     * data is the plugin's login result for third-party types and is null for "common" and "goat",
     * whose values come from this page's input fields. Each type gets its own JSON body: "pgs"
     * sends the code, "vk" sends openId under the key open_id, and any other type sends openId and
     * openUserInfo.
     */
    private void checkBindStatus(String type, JsonObject data) {
        GetBindingStatus request;
        switch (type) {
            case "pgs":
                JsonObject pgs = new JsonObject();
                pgs.addProperty("code", data.get("code").getAsString());
                request = new GetBindingStatus(type, pgs.toString());
                break;
            case "vk":
                JsonObject vk = new JsonObject();
                vk.addProperty("open_id", data.get("openId").getAsString());
                request = new GetBindingStatus(type, vk.toString());
                break;
            case "goat":
                JsonObject goat = new JsonObject();
                goat.addProperty("email", AuthManager.currentLoginUser(activity).getUnion());
                goat.addProperty("captcha", cvCaptcha.getInputContent());
                goat.addProperty("action", "goat_login");
                // With no user-center role, or a role without an id, an empty string is sent in
                // place of the role id.
                goat.addProperty("role_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getRoleId() != null ? AuthManager.getUserCenterRole().getRoleId() : "");
                goat.addProperty("server_id", AuthManager.getUserCenterRole() != null && AuthManager.getUserCenterRole().getRoleId() != null ? AuthManager.getUserCenterRole().getServerId() : "");
                request = new GetBindingStatus(type, goat.toString());
                break;
            case "common":
                JsonObject common = new JsonObject();
                common.addProperty("uname", AuthManager.currentLoginUser(activity).getUsername());
                // An empty field sends an empty password; otherwise the text is trimmed first.
                String password = !TextUtils.isEmpty(etContent.getText()) ? etContent.getText().toString().trim() : "";
                common.addProperty("password", password);
                request = new GetBindingStatus(type, common.toString());
                break;
            default:
                JsonObject other = new JsonObject();
                other.addProperty("openId", data.get("openId").getAsString());
                other.addProperty("openUserInfo", data.get("openUserInfo").getAsString());
                request = new GetBindingStatus(type, other.toString());
                break;
        }

        // Only the success reply is handled here; failures go to DispatcherWithLoading's own
        // handling.
        UnionHttpApi.postCheckBind(activity, request, new DispatcherWithLoading<>(activity, new DispatcherSuccess<BindStatus>() {
            @Override
            public void onSuccess(String msg, BindStatus response) {
                // A null reply, or one whose isCurrentUser is false, leaves the user on this page.
                if (response != null && response.isCurrentUser) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    bundle.putInt("regretTime", regretTime);
                    PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
                } else {
                    if (clyContentContainer.getVisibility() != View.VISIBLE) {
                        clyContentContainer.setVisibility(View.GONE);
                        index++;
                    }
                }
            }
        }), new TypeToken<Resp<BindStatus>>() {
        });
    }

    /**
     * Runs one step of the check for the bind-list entry at index. Some types need two presses:
     * the first shows an input, and the second sends what was entered.
     */
    private void checkThird() {
        // With no activity, no user, or an empty bind list, nothing can be checked, so the flow
        // goes straight to the terms page, carrying only regretTime.
        if (activity == null || AuthManager.currentLoginUser(activity) == null || AuthManager.currentLoginUser(activity).getBindList() == null || AuthManager.currentLoginUser(activity).getBindList().length == 0) {
            Log.e("TAG", "getBindList: error");
            Bundle bundle = new Bundle();
            bundle.putInt("regretTime", regretTime);
            PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
            return;
        }
        // Reached once every entry has been skipped or used up. For example, with
        // ["google","facebook"] and both plugins disabled, index goes 0, 1, 2 through recursion
        // and ends here with the abnormal-account toast.
        if (index >= AuthManager.currentLoginUser(activity).getBindList().length) {
            //异常
            toastMsg(Resource.getStringValue(activity, "union_account_has_abnormal"));
        } else {
            String type = AuthManager.currentLoginUser(activity).getBindList()[index];
            switch (type) {
                case "common":
                    // The first press shows the password field and keeps the button disabled until
                    // text is typed. The second press finds the field visible and sends the
                    // password.
                    if (etContent.getVisibility() == View.VISIBLE) {
                        tvRight.setEnabled(true);
                        checkBindStatus("common", null);
                    } else {
                        String accountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUsername();
                        setText(accountTip);
                        clyContentContainer.setVisibility(View.VISIBLE);
                        cvCaptcha.setVisibility(View.GONE);
                        etContent.setVisibility(View.VISIBLE);
                        tvRight.setEnabled(!TextUtils.isEmpty(etContent.getText()));
                    }
                    break;
                case "goat":
                    tvRight.setEnabled(true);
                    // A visible captcha view means a code was already sent, so this press submits
                    // it. Otherwise a code is emailed first.
                    if (cvCaptcha.getVisibility() == View.VISIBLE) {
                        checkBindStatus("goat", null);
                    } else {
                        // A union value with no "@" cannot receive a captcha email, so this entry
                        // is skipped and the next one is tried at once.
                        if (TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUnion()) || !AuthManager.currentLoginUser(activity).getUnion().contains("@")) {
                            index++;
                            checkThird();
                            return;
                        }
                        etContent.setVisibility(View.GONE);
                        String accountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUnion()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUnion();
                        setText(accountTip);
                        // The captcha input is shown only after the email is sent. On error or
                        // failure it stays hidden, so the next press tries sending again.
                        UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(AuthManager.currentLoginUser(activity).getUnion(), "goat_login"), new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String msg, None response) {
                                clyContentContainer.setVisibility(View.VISIBLE);
                                cvCaptcha.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (e != null) {
                                    toastMsg(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                toastMsg(msg);
                            }
                        }), new TypeToken<Resp<None>>() {
                        });
                    }
                    break;
                // This case and the three after it differ only in their plugin. If the plugin is
                // disabled, its entry is skipped. If enabled, its login result reaches
                // checkBindStatus through thirdLoginCallback.
                case "google":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    if (PluginFirebase.getInstance().enable(activity)) {
                        PluginFirebase.getInstance().login(activity, thirdLoginCallback("google"));
                    } else {
                        index++;
                        checkThird();
                    }
                    break;
                case "facebook":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    if (PluginFacebook.getInstance().enable(activity)) {
                        PluginFacebook.getInstance().login(activity, thirdLoginCallback("facebook"));
                    } else {
                        index++;
                        checkThird();
                    }
                    break;
                case "vk":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    if (PluginVK.getInstance().enable(activity)) {
                        PluginVK.getInstance().login(activity, thirdLoginCallback("vk"));
                    } else {
                        index++;
                        checkThird();
                    }
                    break;
                case "pgs":
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    if (PluginPlayGames.getInstance().enable(activity)) {
                        PluginPlayGames.getInstance().login(activity, thirdLoginCallback("pgs"));
                    } else {
                        index++;
                        checkThird();
                    }
                    break;
                // Unknown types are skipped, and the hint falls back to the user id.
                default:
                    index++;
                    setText(AuthManager.currentLoginUser(activity).getUserId());
                    tvRight.setEnabled(true);
                    checkThird();
                    break;
            }
        }
    }

    /**
     * Builds a two-line prompt ending with the given account text and highlights that text inside
     * it.
     */
    private void setText(String highLightText) {
        UiUtils.setTextHighLight(activity, Resource.getStringValue(activity, "union_verify_account_again")
                + "\n" + Resource.getStringValue(activity, "union_current_account") + ": " + highLightText, highLightText, tvDescribe);
    }

    /**
     * Used when the can-delete check fails. The dialog cannot be cancelled or dismissed by
     * touching outside, so its button is the only way out, and it closes the whole activity.
     */
    private void showConfirmDialog() {
        UnionConfirmDialog confirmDialog = new UnionConfirmDialog(activity, "", Resource.getStringValue(activity, "union_account_has_abnormal"), Gravity.CENTER, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PageUtils.finishActivity(activity);
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Passes a successful plugin login on to checkBindStatus under the given type. Errors and
     * failures are ignored, which leaves index and the page unchanged so the user can press again.
     */
    private DispatcherCallback<JsonObject> thirdLoginCallback(final String type) {
        return new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                Log.e("TAG", "onSuccess: " + type);
                checkBindStatus(type, data);
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        };
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_account_delete");
    }

    @Override
    public void initData(final FragmentActivity activity) {
        super.initData(activity);

        // Runs as the page opens. On success it keeps regretTime; on any error or failure it
        // blocks the flow with the confirm dialog.
        UnionHttpApi.getCanDeleteAccount(activity, new DispatcherWithLoading<>(activity, false, new DispatcherCallback<CanDeleteAccount>() {
            @Override
            public void onSuccess(String msg, CanDeleteAccount bean) {
                if (bean != null) {
                    regretTime = bean.getRegretTime();
                }
                // Same no-bind-list guard as checkThird: without entries to verify, the flow goes
                // straight to the terms page.
                if (activity == null || AuthManager.currentLoginUser(activity) == null || AuthManager.currentLoginUser(activity).getBindList() == null || AuthManager.currentLoginUser(activity).getBindList().length == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("regretTime", regretTime);
                    PageUtils.startFgt(activity, AccountDeleteTermFgt.class, null, bundle, true);
                }
            }

            @Override
            public void onError(Exception e) {
                showConfirmDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                showConfirmDialog();
            }
        }), new TypeToken<Resp<CanDeleteAccount>>() {
        });
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);

        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"), TextView.class);
        clyContentContainer = findViewById(Resource.getId(getContext(), "cly_content_container"), ConstraintLayout.class);
        etContent = findViewById(Resource.getId(getContext(), "et_content"), EditText.class);
        cvCaptcha = findViewById(Resource.getId(getContext(), "cv_captcha"), CaptchaView.class);
        tvLeft = findViewById(Resource.getId(getContext(), "tv_left"), TextView.class);
        tvRight = findViewById(Resource.getId(getContext(), "tv_right"), TextView.class);
        setOnClickListener(tvLeft, tvRight);

        // The typed text enables the button only while the current entry is "common". Once index
        // is past the end of the bind list, the button is always enabled.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (index < AuthManager.currentLoginUser(activity).getBindList().length) {
                    String type = AuthManager.currentLoginUser(activity).getBindList()[index];
                    if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "common")) {
                        tvRight.setEnabled(!TextUtils.isEmpty(s.toString()));
                    }
                } else {
                    tvRight.setEnabled(true);
                }
            }
        });

        ((UserCenterActivity) activity).backPressedFinish = true;

        // Without a logged-in user none of the steps can run, so the activity closes at once.
        if (AuthManager.currentLoginUser(activity) == null) {
            toastMsg("Sorry,Login info is null,please try again later.");
            PageUtils.finishActivity(activity);
            return;
        }

        // Starts empty so that a missing or empty bind list falls to the default case below and
        // shows the user id. An empty first entry is treated as an abnormal account and closes the
        // activity.
        String type = "";
        if (AuthManager.currentLoginUser(activity).getBindList() != null && AuthManager.currentLoginUser(activity).getBindList().length > 0) {
            type = AuthManager.currentLoginUser(activity).getBindList()[0];
            if (TextUtils.isEmpty(type)) {
                toastMsg(Resource.getStringValue(activity, "union_account_has_abnormal"));
                PageUtils.finishActivity(activity);
                return;
            }
        }

        // Chooses the same identifier checkThird shows for index 0: the username for "common" and
        // the union value for "goat", each falling back to the user id when empty.
        switch (type) {
            case "common":
                String accountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUsername();
                setText(accountTip);
                break;
            case "goat":
                String goatAccountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUnion()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUnion();
                setText(goatAccountTip);
                break;
            default:
                setText(AuthManager.currentLoginUser(activity).getUserId());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancelling closes the whole activity rather than going back one page.
        if (v.getId() == Resource.getId(getContext(), "tv_left") || v.getId() == Resource.getId(getContext(), "iv_close")) {
            PageUtils.finishActivity(activity);
        } else if (v.getId() == Resource.getId(getContext(), "tv_right")) {
            checkThird();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
