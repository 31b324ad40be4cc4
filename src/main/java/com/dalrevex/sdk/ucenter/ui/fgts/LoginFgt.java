/*
 * Email login page: the user types or picks a saved email, and confirming sends a captcha to that
 * address and opens CaptchaFgt with the email and the remember checkbox state. initView finds the
 * views, registers the click handling and ties the confirm button and clear icon to the input
 * text. initData then sets the texts and the remember dialog, fills in an email passed as an
 * argument, and loads saved accounts from the local database into a dropdown popup. The popup is
 * created lazily, either when accounts load or when the arrow is tapped, and it lets a saved
 * account be chosen or deleted. The action value decides whether the register links show, whether
 * clicks are tracked and which route name CaptchaFgt gets.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.AccountListPopupWindow;
import com.dalrevex.sdk.ucenter.widget.UnionToastDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginFgt extends BaseFgt {

    private TextView mTvLoginDesc;
    private TextView mTvRegDesc;
    private TextView mBtnConfirm;
    private CheckBox mCbScheme;
    private ImageView ivClean;
    private ImageView ivArrow;
    private EditText etEmail;
    private ConstraintLayout inputContainer;
    /**
     * Created lazily by initPopWindow. It stays null while no saved accounts have loaded and the
     * arrow has not been tapped.
     */
    private AccountListPopupWindow popupWindow;
    private UnionToastDialog confirmDialog;
    /**
     * Starts empty and is replaced by the list from the local database. Popup row positions index
     * into it, and deletions remove entries from it.
     */
    private List<AccountEntity> accountList = new ArrayList<>();

    /**
     * Sets up the dropdown of saved accounts: dismissing it turns the arrow back, tapping a row
     * fills the email input, and tapping a row's delete icon removes that account.
     */
    private void initPopWindow() {
        popupWindow = new AccountListPopupWindow(getContext());
        popupWindow.setAnimationStyle(Resource.getStyle(getContext(), "union_sty_anim_popup"));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Rotates from whatever angle the arrow has right now back to 0, so a dismiss that
                // comes during the opening animation still ends upright.
                rotateExpandIcon(ivArrow.getRotation(), 0, ivArrow);
            }
        });
        popupWindow.setAdapterListener(new BiConsumer<View, ItemData<AccountEntity>>() {
            @Override
            public void accept(View view, ItemData<AccountEntity> accountEntityItemData) throws Throwable {
                if (view.getId() == Resource.getId(getContext(), "cly_account_layout")) {
                    // The row's position indexes accountList, so this relies on the popup showing
                    // that list in the same order.
                    etEmail.setText(accountList.get(accountEntityItemData.position).email);
                    ivClean.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                } else if (view.getId() == Resource.getId(getContext(), "iv_delete")) {
                    Log.e("TAG", "accept: accountList" + accountList.size() + " -- " + accountEntityItemData.size);
                    // The account is removed from the local database and from accountList, which the
                    // popup's adapter copied; if it was the email in the input, the input falls back
                    // to the first entry of accountList.
                    UserCenter.getLocalDatabase(activity).delete(accountEntityItemData.data);
                    accountList.remove(accountEntityItemData.data);
                    if (accountList != null && accountList.size() > 0) {
                        if (TextUtils.equals(etEmail.getText(), accountEntityItemData.data.email)) {
                            etEmail.setText(accountList.get(0).email);
                        }
                    }
                    // When the item reports size 0, the dropdown closes and the arrow is disabled
                    // so it cannot reopen, and confirm is disabled if the input is empty.
                    // Otherwise the clear icon is shown again.
                    if (accountEntityItemData.size == 0) {
                        if (TextUtils.isEmpty(etEmail.getText())) {
                            mBtnConfirm.setEnabled(false);
                        }
                        popupWindow.dismiss();
                        ivArrow.setEnabled(false);
                    } else {
                        ivClean.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_login");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        String loginDesc = Resource.getStringValue(activity, "union_login_input_login_desc");
        String regDesc = Resource.getStringValue(activity, "union_common_desc_havent_reg");
        UiUtils.setGIdHighLight(activity, loginDesc, mTvLoginDesc);
        UiUtils.setGIdHighLight(activity, regDesc, mTvRegDesc);

        // The dialog is built once here and shown on each tap of the remember info icon.
        String dialogText = Resource.getStringValue(activity,"union_common_remember_on_device_desc");
        confirmDialog = new UnionToastDialog(activity,dialogText);

        // Only the "visitor_in_2_login" route shows the register link and its text. INVISIBLE
        // rather than GONE keeps their space in the layout on other routes.
        if ("visitor_in_2_login".equals(action)) {
            findViewById(Resource.getId(getContext(), "tv_jump_register"), TextView.class).setVisibility(View.VISIBLE);
            findViewById(Resource.getId(getContext(), "tv_register_desc"), TextView.class).setVisibility(View.VISIBLE);
        } else {
            findViewById(Resource.getId(getContext(), "tv_jump_register"), TextView.class).setVisibility(View.INVISIBLE);
            findViewById(Resource.getId(getContext(), "tv_register_desc"), TextView.class).setVisibility(View.INVISIBLE);
        }
        // An email passed in the arguments is put in the input. This fires the text watcher from
        // initView, which enables confirm and shows the clear icon.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String email = bundle.getString("email");
            if (!TextUtils.isEmpty(email)) {
                etEmail.setText(email);
            }
        }

        // With no saved accounts the arrow and clear icon are hidden and no popup is built.
        // Otherwise the popup receives the list and the clear icon is shown.
        UserCenter.getLocalDatabase(activity).getList(activity, new DispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> list) {
                if (list == null || list.isEmpty()) {
                    ivArrow.setVisibility(View.GONE);
                    ivClean.setVisibility(View.GONE);
                    return;
                }
                accountList = list;
                if (popupWindow == null) {
                    initPopWindow();
                }

                popupWindow.setData(accountList);
                // A passed-in email wins over the saved ones, so the first saved account's email
                // is used only when the argument is absent or empty.
                if (bundle == null || TextUtils.isEmpty(bundle.getString("email"))) {
                    etEmail.setText(list.get(0).email);
                }
                ivClean.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        TextView btnCancel = findViewById(Resource.getId(getContext(), "btn_login_cancel"), TextView.class);
        mBtnConfirm = findViewById(Resource.getId(getContext(), "btn_login_confirm"), TextView.class);
        mTvLoginDesc = findViewById(Resource.getId(getContext(), "tv_login_desc"), TextView.class);
        mTvRegDesc = findViewById(Resource.getId(getContext(), "tv_register_desc"), TextView.class);
        TextView btnJumpRegister = findViewById(Resource.getId(getContext(), "tv_jump_register"), TextView.class);
        TextView tvSchemeDesc = findViewById(Resource.getId(getContext(), "tv_scheme_desc"), TextView.class);
        ImageView imageRemember = findViewById(Resource.getId(getContext(), "iv_login_input_remember"), ImageView.class);
        mCbScheme = findViewById(Resource.getId(getContext(), "cb_agree_scheme"), CheckBox.class);
        etEmail = findViewById(Resource.getId(getContext(), "et_email_address"), EditText.class);
        ivClean = findViewById(Resource.getId(getContext(), "iv_clean"), ImageView.class);
        ivArrow = findViewById(Resource.getId(getContext(), "iv_arrow"), ImageView.class);
        inputContainer = findViewById(Resource.getId(getContext(), "lly_input_container"), ConstraintLayout.class);

        setOnClickListener(btnCancel, mBtnConfirm, tvSchemeDesc, btnJumpRegister, imageRemember, ivArrow, ivClean);
        linkEtBtn();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_login_cancel")) {
            if ("visitor_in_2_login".equals(action)) {
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_login_cancel");
            }
            PageUtils.popFgt(activity);
        } else if (v.getId() == Resource.getId(getContext(), "btn_login_confirm")) {

            // Confirm does nothing while the input is empty, and the text watcher also keeps the
            // button disabled then.
            if (!TextUtils.isEmpty(etEmail.getText())) {
                if ("visitor_in_2_login".equals(action)) {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_login_ok");
                }

                // Whitespace is trimmed before the email is sent, and the same trimmed value is
                // handed to the next page.
                final String email = etEmail.getText().toString().trim();
                UnionHttpApi.sendCaptchaToEmail(activity,
                        new SendGuardCode(email, "goat_login"),
                        new DispatcherWithLoading<None>(activity, new DispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String msg, None data) {

                                // The remember flag is read when the captcha send succeeds, not
                                // when confirm was tapped. The route name given to CaptchaFgt
                                // follows the same action check as the tracking above.
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                bundle.putBoolean("remember", mCbScheme.isChecked());
                                if ("visitor_in_2_login".equals(action)) {
                                    PageUtils.startFgt(activity, CaptchaFgt.class,"visitor_in_2_login_2_captcha",bundle);
                                } else {
                                    PageUtils.startFgt(activity, CaptchaFgt.class,"account_chose_2_login_2_captcha",bundle);
                                }
                            }

                            @Override
                            public void onFailure(int status, String msg) {
                                // Failures reported by the server and request exceptions both end
                                // as a toast with their message.
                                toastMsg(msg);
                            }

                            @Override
                            public void onError(Exception exception) {
                                toastMsg(exception.getMessage());
                            }
                        }), new TypeToken<Resp<None>>() {
                });
            }

        } else if (v.getId() == Resource.getId(getContext(), "tv_jump_register")) {
            PageUtils.startFgt(activity, RegisterGuideFgt.class,true);
        } else if (v.getId() == Resource.getId(getContext(), "tv_scheme_desc")) {
            // Tapping the description text toggles the checkbox just as tapping the box itself
            // would.
            mCbScheme.setChecked(!mCbScheme.isChecked());
        } else if (v.getId() == Resource.getId(getContext(), "iv_login_input_remember")) {
            confirmDialog.show();
        } else if (v.getId() == Resource.getId(getContext(), "iv_clean")) {
            // Clearing the input also fires the text watcher, which disables confirm.
            ivClean.setVisibility(View.GONE);
            etEmail.setText("");
        } else if (v.getId() == Resource.getId(getContext(), "iv_arrow")) {
            // If the account load has not created the popup, it is created here, without the data
            // that setData gives it in that load.
            if (popupWindow == null) {
                initPopWindow();
            }
            // Opening rotates the arrow to -180 degrees and shows the list under the input
            // container, passing the current input text. A tap while the popup is showing does
            // nothing here.
            if (!popupWindow.isShowing()) {
                rotateExpandIcon(ivArrow.getRotation(), -180, ivArrow);
                popupWindow.show(inputContainer, etEmail.getText() + "");
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Confirm is enabled, and the clear icon shown, exactly when the trimmed text is non-empty.
     * For example, "  " leaves confirm disabled and hides the icon.
     */
    private void linkEtBtn () {
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                if (TextUtils.isEmpty(s.toString().trim())) {
                    ivClean.setVisibility(View.GONE);
                } else{
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Animates the view's rotation from from to to over 500 ms on a slowing curve. The click
     * listener is removed for that time so repeated taps cannot start overlapping animations, and
     * setOnClickListener puts it back once the animated value equals to, which happens on the
     * final frame.
     */
    void rotateExpandIcon(float from, float to, final View view) {
        view.setOnClickListener(null);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) valueAnimator.getAnimatedValue());
                if ((Float) valueAnimator.getAnimatedValue() == to) {
                    setOnClickListener(view);
                }
            }
        });
        valueAnimator.start();
    }
}
