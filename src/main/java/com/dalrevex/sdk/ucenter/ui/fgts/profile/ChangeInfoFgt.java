/*
 * Reuses SetUserInfoFgt, with its own layout, to edit the current user's profile. When the stored
 * user info is valid, it fills the nickname field, focuses it, and loads the avatar circle-cropped
 * into mRoundIconView. The close icon pops this page instead of using the base click handling.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;

public class ChangeInfoFgt extends SetUserInfoFgt {
    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_set_userinfo");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        UnionUserInfo userInfo = AuthManager.currentLoginUserInfo();
        // Prefilling happens only for valid info; otherwise the fields keep the base fragment's
        // state.
        if (userInfo.valid()) {
            mEtNickname.setText(userInfo.nickname);
            // Puts the cursor after the last character so typing continues the current nickname.
            mEtNickname.setSelection(userInfo.nickname.length());
            mEtNickname.setFocusable(true);
            mEtNickname.setFocusableInTouchMode(true);
            mEtNickname.requestFocus();
            Glide.with(this)
                    .load(userInfo.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(getTargetDrawable());
        }
    }

    /**
     * Hands the loaded drawable to mRoundIconView.setImgContent rather than to a view target.
     * onLoadCleared does nothing, so the last image stays shown.
     */
    private CustomTarget<Drawable> getTargetDrawable() {
        return new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                mRoundIconView.setImgContent(resource);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "iv_close")) {
            // Leaves this page by popping it from the fragment stack in the hosting activity.
            PageUtils.popFgt(activity);
        } else {
            super.onClick(v);
        }
    }
}
