/*
 * Lets the signed-in user pick an avatar from a server-supplied grid, edit a nickname, and save
 * both to the server. initView finds the views, attaches the nickname watcher, builds the
 * three-column avatar grid and prefills from the current login user. initData then fills the grid
 * with the fetched avatar list. The avatar field is written by the prefill and by grid taps, and
 * read by the save request, so the last writer wins. After a successful save, the inherited action
 * value decides whether to pop back to the profile or open the register success page.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.GetAvatarList;
import com.dalrevex.sdk.http.request.UpdateUserInfo;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.bean.AvatarList;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.NicknameWatcher;
import com.dalrevex.sdk.ucenter.widget.UnionCircleView;
import com.dalrevex.sdk.ucenter.widget.adapter.InitialAvatarAdapter;
import com.dalrevex.sdk.ucenter.widget.adapter.ItemOffsetDecoration;

import java.util.Arrays;

public class SetUserInfoFgt extends BaseFgt {

    protected EditText mEtNickname;
    protected UnionCircleView mRoundIconView;
    // 头像选择列表
    protected RecyclerView mGvAvatarChoose;
    protected InitialAvatarAdapter mAvatarAdapter;
    // 保存按钮
    protected TextView mBtnConfirmData;
    /**
     * 选中的头像地址
     */
    protected String avatar;

    /**
     * Builds a fresh Glide target for each load, whose only job is to hand the finished
     * circle-cropped drawable to mRoundIconView. onLoadCleared does nothing, so the last avatar
     * stays shown when a request is cleared.
     */
    private CustomTarget<Drawable> getTargetDrawable() {
        return new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // 拿到加载完成的Drawable，借此更新头像
                mRoundIconView.setImgContent(resource);
            }
        };
    }


    /**
     * Uses a vertical grid of three columns, so seven avatars fill three rows (3 + 3 + 1). The
     * adapter is created here and filled by the avatar-list callback in initData, so it must exist
     * before that callback arrives.
     */
    private void initRecyclerView(FragmentActivity activity) {
        // 使用grid布局
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        manager.setOrientation(RecyclerView.VERTICAL);

        mGvAvatarChoose.setLayoutManager(manager);
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(activity, 0);
        mGvAvatarChoose.addItemDecoration(decoration);

        mAvatarAdapter = new InitialAvatarAdapter(activity, new BiConsumer<View, ItemData<String>>() {
            @Override
            public void accept(View view, ItemData<String> itemData) throws Throwable {
                // Negative positions are ignored. A valid tap marks the cell selected, records its
                // URL as the avatar to save and loads it, circle-cropped, into the large preview.
                if (itemData.position >= 0) {
                    mAvatarAdapter.setSelectedPosition(itemData.position);
                    avatar = itemData.data;
                    Glide.with(SetUserInfoFgt.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(getTargetDrawable());
                }
            }

        });
        // 头像和昵称从本地获取和服务器获取，这个是服务器获取
        mGvAvatarChoose.setAdapter(mAvatarAdapter);
    }

    /**
     * An empty avatar or nickname leaves that field untouched, and with no logged-in user nothing
     * is prefilled. In that case avatar stays null until a grid tap.
     */
    private void initUserInfo() {
        // 从当前登录用户信息中回填头像和昵称
        UnionUserInfo user = AuthManager.currentLoginUserInfo();
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar)) {
                avatar = user.avatar;
                Glide.with(this).load(user.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(getTargetDrawable());
            }
            if (!TextUtils.isEmpty(user.nickname)) {
                mEtNickname.setText(user.nickname);
            }
        }

    }

    private void linkEtBtn() {
        mEtNickname.addTextChangedListener(new NicknameWatcher(mEtNickname, mBtnConfirmData, 16));
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_set_userinfo");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        // 获取头像
        UnionHttpApi.getAvatarList(activity, new GetAvatarList(256, 256), new DispatcherSuccess<AvatarList>() {
            @Override
            public void onSuccess(String msg, AvatarList payload) {
                // A null avatar array leaves the grid empty; otherwise the array is wrapped as a
                // list and the whole grid is redrawn.
                if (payload.avatars != null) {
                    mAvatarAdapter.setData(Arrays.asList(payload.avatars));
                    mAvatarAdapter.notifyDataSetChanged();
                }
            }
        }, new TypeToken<Resp<AvatarList>>() {
        });
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        // 设置个人信息
        mEtNickname = findViewById(Resource.getId(getContext(), "et_initial_data_nick"), EditText.class);
        mEtNickname.setGravity(Gravity.CENTER);
        mRoundIconView = findViewById(Resource.getId(getContext(), "iv_initial_data_avatar"), UnionCircleView.class);
        // 头像选择recyclerview
        mGvAvatarChoose = findViewById(Resource.getId(getContext(), "gv_avatar_choose"), RecyclerView.class);

        mBtnConfirmData = findViewById(Resource.getId(getContext(), "btn_confirm_data"), TextView.class);

        // The watcher is attached before initUserInfo sets the nickname, so the prefilled text
        // also passes through it, because setText fires text-change listeners.
        linkEtBtn();

        initRecyclerView(activity);

        setOnClickListener(mBtnConfirmData);

        initUserInfo();

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at click time, and any other view falls through to the
        // base handler. The nickname is sent trimmed, or as an empty string when the field is
        // empty. The avatar is sent as it stands, even if none was chosen.
        if (v.getId() == Resource.getId(getContext(), "btn_confirm_data")) {
            // 更新用户信息
            UnionHttpApi.updateUserInfo(v.getContext(),
                    new UpdateUserInfo(avatar, TextUtils.isEmpty(mEtNickname.getText()) ? "" : mEtNickname.getText().toString().trim()),
                    new DispatcherWithLoading<UnionUserInfo>(activity, new DispatcherSuccess<UnionUserInfo>() {
                        @Override
                        public void onSuccess(String msg, UnionUserInfo payload) {
                            // 在用户信息成功更改后将本地数据更新
                            UserCenter.getLocalDatabase(activity).insertOrUpdate(AuthManager.currentLoginUser(activity));

                            // The local database is refreshed from AuthManager's current login
                            // user, not from payload. Only the two action values below do
                            // anything; with any other value the page stays open after a
                            // successful save.
                            switch (action) {
                                case "profile_2_avatar":
                                    // In the profile flow the page is popped first, and listeners
                                    // are then given the user info the server returned.
                                    PageUtils.popFgt(activity);
                                    // 通知用户信息已变更
                                    UserCenter.notifyUserInfoChanged(payload);
                                    break;
                                case "register_2_avatar":
                                    // 启动成功页
                                    PageUtils.startFgt(activity, RegisterSuccessFgt.class);
                                    break;
                            }
                        }
                    }), new TypeToken<Resp<UnionUserInfo>>() {
            });

        } else {
            super.onClick(v);
        }
    }


}
