/*
 * Confirmation page built on ChoseFgt's two-button layout, shown once an email and a captcha
 * exist: it asks the user to confirm loading the account and then signs in with those credentials.
 * initData reads the email, the captcha and the remember flag from the fragment arguments,
 * initView restyles the title and buttons, and onClick sends the sign-in request with the JSON
 * payload from generateParameterJsonString. On success the user is saved locally if asked, the
 * hosting activity is finished and the sign-in event is dispatched to subscribers.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.ui.fgts.common.ChoseFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

public class LoadBindFgt
                extends ChoseFgt {
    /**
     * These three values are read from the arguments in initData and used again when the request
     * payload is built on confirm.
     */
    private String mEmail;
    private String mCaptcha;
    private boolean mRemember;

    /**
     * Builds the payload as JSON text with the fixed action "goat_login". role_id and server_id
     * come from AuthManager's user center role and become empty strings when that role or its role
     * id is null. For example, a role with id "1001" on server "s2" gives role_id "1001" and
     * server_id "s2", and with no role both are "".
     */
    private String generateParameterJsonString() {

        JsonObject payloads = new JsonObject();
        payloads.addProperty("email", mEmail);
        payloads.addProperty("captcha", mCaptcha);
        payloads.addProperty("action", "goat_login");
        payloads.addProperty("role_id", AuthManager.getUserCenterRole() != null
                        && AuthManager.getUserCenterRole().getRoleId() != null ? AuthManager
                        .getUserCenterRole().getRoleId() : "");
        payloads.addProperty("server_id", AuthManager.getUserCenterRole() != null
                        && AuthManager.getUserCenterRole().getRoleId() != null ? AuthManager
                        .getUserCenterRole().getServerId() : "");
        return payloads.toString();
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // Requires the fragment to have been started with arguments holding "email", "captcha" and
        // "remember". A missing boolean reads as false, so the user is then not stored locally.
        Bundle bundle = getArguments();
        mEmail = bundle.getString("email");
        mRemember = bundle.getBoolean("remember");
        mCaptcha = bundle.getString("captcha");
    }


    @Override
    protected void initView(FragmentActivity activity) {

        super.initView(activity);

        TextView tvTitle        = findViewById(Resource.getId(getContext(),
                        "tv_select_title"), TextView.class);
        TextView tvContent      = findViewById(Resource.getId(getContext(),
                        "tv_select_content"), TextView.class);
        getBtnNegative().setText(Resource.getStringValue(activity,
                        "union_common_btn_cancel"));
        tvTitle.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTitle
                        .getLayoutParams();
        // The margin is given in dp and converted to pixels for this screen, and requestLayout
        // makes the changed layout params take effect.
        params.topMargin = (int) UiUtils.dp2px(activity, 127);
        tvTitle.requestLayout();
        UiUtils.setGIdHighLight(activity, Resource.getStringValue(activity,
                        "union_login_confirm_content_load_progress"), tvTitle);
        getBtnPositive().setText(Resource.getStringValue(activity,
                        "union_common_btn_confirm"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_select_negative")) {
            PageUtils.popFgt(activity);
        } else if (v.getId() == Resource.getId(getContext(), "btn_select_positive")) {

            // The request carries the third-party type "goat" with the JSON payload. Only a
            // success callback is supplied, wrapped in DispatcherWithLoading, and the TypeToken
            // tells the response parser to read a Resp holding a UnionUser.
            UnionHttpApi.signInWithBindThird(activity, new LoginWithBindThird("goat",
                            generateParameterJsonString()),
                            new DispatcherWithLoading<UnionUser>(activity,
                                            new DispatcherSuccess<UnionUser>() {

                                                @Override
                                                public void onSuccess(String msg, UnionUser data) {
                                                    // The signed-in user goes into the local account
                                                    // database only when the remember flag from the
                                                    // arguments is true.
                                                    if (mRemember) {
                                                        UserCenter.getLocalDatabase(activity).insertOrUpdate(data);
                                                    }
                                                    // The result code is set before finishActivity so
                                                    // that the activity's caller receives it, and only
                                                    // when MetaData's isWamGb flag is on.
                                                    if(MetaData.getInstance(activity).isWamGb()){
                                                        activity.setResult(1688);
                                                    }
                                                    PageUtils.finishActivity(activity);
                                                    // Subscribers to the sign-in event get the server
                                                    // message and the user after the activity has been
                                                    // asked to finish.
                                                    DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(),msg, data);
                                                }
                            }), new TypeToken<Resp<UnionUser>>() {
            });

        } else {
            super.onClick(v);
        }
    }


}
