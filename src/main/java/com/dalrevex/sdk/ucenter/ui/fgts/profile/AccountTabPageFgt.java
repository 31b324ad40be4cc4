/*
 * Shows the signed-in user's profile tab in the user center: nickname, email and avatar, a logout
 * button guarded by a confirm dialog, and a list of other locally saved accounts that can be
 * switched to or deleted. initView(FragmentActivity) builds the Glide options and binds views, and
 * it has to run before initData, because updateUi and the adapter setup both use them. initData
 * fills the UI, attaches the adapter and loads saved accounts, leaving out the current user.
 * updateUi runs again on resume and whenever the user-info listener fires; onDestroy removes that
 * listener. Switching signs in with the saved token, and a 101 failure opens the login page with
 * the account's email.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.listener.UserInfoChangedListener;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.LoginFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.CropCircleWithBorderTransformation;
import com.dalrevex.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.ucenter.widget.RoundedCornersTransformation;
import com.dalrevex.sdk.ucenter.widget.UnionNoticeDialog;
import com.dalrevex.sdk.ucenter.widget.adapter.UserCenterAccountAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountTabPageFgt extends BaseFgt {

    private TextView mBtnLogout, mTvLoginEmail, mTvNickname, mBtnChangeName;

    /**
     * Rebuilt by setupLogoutDialog each time updateUi finds a logged-in user.
     */
    private UnionNoticeDialog mConfirmLogoutDialog;

    private TextView tvClickSwitch;

    private TextView tvName;

    private TextView tvEmail;

    /**
     * Profile panel; toggleSwitch swaps it with the account-switch panel below.
     */
    private ConstraintLayout clyBaseInfoLayout;

    private ConstraintLayout clyAccountSwitchLayout;

    private ImageView ivBack;

    /**
     * Shared Glide options built in initView(FragmentActivity): default avatar as placeholder and
     * error image, full disk caching.
     */
    private RequestOptions options;

    private ImageView ivAvatar;

    private ImageView ivToGoG;

    private ImageView ivGameDisplay;

    private RecyclerView rvAccount;

    private UserCenterAccountAdapter adapter;

    /**
     * Saved accounts other than the current user, after the filter in initData; this is the list
     * given to the adapter.
     */
    private List<AccountEntity> accountList = new ArrayList<>();

    /**
     * Track for the custom scroll bar vScrollBar; it is hidden along with the list when there are
     * no other accounts.
     */
    private ConstraintLayout clyLineContainer;

    private View vScrollBar;

    /**
     * Looks up every view by resource name through Resource.getId, so these names must match the
     * layout.
     */
    private void initView() {
        mTvNickname = findViewById(Resource.getId(getContext(), "tv_user_center_account_name"), TextView.class);
        mTvLoginEmail = findViewById(Resource.getId(getContext(), "tv_user_center_account_logged_in_with"), TextView.class);
        mBtnLogout = findViewById(Resource.getId(getContext(), "btn_user_center_account_logout"), TextView.class);
        mBtnChangeName = findViewById(Resource.getId(getContext(), "btn_user_center_account_change_name"), TextView.class);
        tvClickSwitch = findViewById(Resource.getId(getContext(), "tv_click_switch"), TextView.class);
        tvName = findViewById(Resource.getId(getContext(), "tv_name"), TextView.class);
        tvEmail = findViewById(Resource.getId(getContext(), "tv_email"), TextView.class);
        clyBaseInfoLayout = findViewById(Resource.getId(getContext(), "cly_base_info_layout"), ConstraintLayout.class);
        clyAccountSwitchLayout = findViewById(Resource.getId(getContext(), "cly_account_switch_layout"), ConstraintLayout.class);
        ivBack = findViewById(Resource.getId(getContext(), "iv_back"),ImageView.class);
        ivAvatar = findViewById(Resource.getId(getContext(), "iv_avatar"),ImageView.class);
        ivGameDisplay = findViewById(Resource.getId(getContext(), "iv_game_display"),ImageView.class);
        ivToGoG = findViewById(Resource.getId(getContext(), "iv_to_go_g"),ImageView.class);
        rvAccount = findViewById(Resource.getId(getContext(), "rv_account"),RecyclerView.class);
        clyLineContainer = findViewById(Resource.getId(getContext(), "cly_line_container"), ConstraintLayout.class);
        vScrollBar = findViewById(Resource.getId(getContext(), "v_scroll_bar"), View.class);
        // Only landscape moves the custom scroll bar; in portrait the listener is never added.
        if (Screen.isScreenLandscape(activity)) {
           rvAccount.addOnScrollListener(new RecyclerView.OnScrollListener() {
               @Override
               public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                   super.onScrollStateChanged(recyclerView, newState);

               }

               @Override
               public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                   super.onScrolled(recyclerView, dx, dy);
                   int range = recyclerView.computeVerticalScrollRange();
                   int extent = recyclerView.computeVerticalScrollExtent();
                   int offset = recyclerView.computeVerticalScrollOffset();
                   // move the custom scroll bar in proportion to the list's scroll position
                   int allHeight = clyLineContainer.getHeight() - vScrollBar.getHeight();
                   // Example: range 1000, extent 400, offset 300, track 200 gives 200 / 600 * 300
                   // = 100, so the bar sits 100 px down. When range <= extent there is nothing to
                   // scroll, and the bar stays at 0, which also avoids dividing by zero.
                   float move = range > extent ? (float) allHeight / (range - extent) * offset : 0;
                   vScrollBar.setY(move);
               }
           });
        }
    }

    /**
     * Closes the hosting activity, clears the login through AuthManager, then tells logout
     * subscribers with an empty None payload.
     */
    private void logout() {
        PageUtils.finishActivity(activity);
        AuthManager.logout(activity);
        DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeLogoutEvent(), "Successfully", new None());
    }

    /**
     * Sends the user to LoginFgt, passing the saved account's email under the "email" key.
     */
    private void needLoginVerified(AccountEntity accountEntity) {
        Bundle data = new Bundle();
        data.putString("email", accountEntity.email);
        PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login", data);
    }

    /**
     * Confirming logs a tracking event, logs out and dismisses the dialog. This also writes the
     * email label and enables the logout button, so both wait until a user is known.
     */
    private void setupLogoutDialog(FragmentActivity activity, String userEmail) {
        String logoutDescription = Resource.getStringValue(activity, "union_user_center_account_log_out_desc");
        String emailDescription = Resource.getStringValue(activity, "union_user_center_account_remove_desc");
        mConfirmLogoutDialog = new UnionNoticeDialog(activity, logoutDescription, emailDescription, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_logout");
                logout();
                dialog.dismiss();
            }
        });
        mTvLoginEmail.setText(userEmail);
        mBtnLogout.setEnabled(true);
    }

    /**
     * Skips loading when off the main thread or when the fragment has no context, because
     * Glide.with(fragment) cannot start a load on a detached fragment.
     */
    private void showAvatar(String avatar) {

        if (Util.isOnMainThread() && getContext() != null) {
            // Landscape draws the avatar as a circle with a border in the theme red and the game
            // logo as a circle; portrait gives both images rounded corners.
            if (Screen.isScreenLandscape(activity)) {
                Glide.with(this)
                        .load(avatar)
                        .apply(options.transform(new CropCircleWithBorderTransformation(3, getResources().getColor(Resource.getColor(getContext(), "union_theme_red_enable"))))).into(ivAvatar);
                Glide.with(this)
                        .load(Resource.getMipmap(getContext(),"union_icon_logo_default"))
                        .apply(options.circleCrop().autoClone()).into(ivGameDisplay);
            } else {
                Glide.with(this)
                        .load(avatar)
                        .apply(options.transform(new RoundedCornersTransformation(20,10))).into(ivAvatar);
                Glide.with(this)
                        .load(Resource.getMipmap(getContext(),"union_icon_logo_default"))
                        .apply(options.transform(new RoundedCornersTransformation(20,10))).into(ivGameDisplay);
            }
        }
    }

    /**
     * Signs in again with the saved account's token, wrapped in DispatcherWithLoading so a loading
     * indicator covers the request.
     */
    private void toSwitchAccount(AccountEntity accountEntity) {
        SignInWithAccessToken signInWithAccessToken = new SignInWithAccessToken(accountEntity.token);
        UnionHttpApi.signInWithAccessToken(activity, signInWithAccessToken, new DispatcherWithLoading<UnionUser>(activity, new DispatcherCallback<UnionUser>() {
            @Override
            public void onError(Exception ex) {
                toastMsg(ex.getMessage());
            }

            @Override
            public void onFailure(int code, String message) {
                // Code 101 means the stored token can't be used directly, so the user must log in
                // again for that email; any other failure is only shown as a toast.
                if (code == 101) {
                    needLoginVerified(accountEntity);
                } else {
                    toastMsg(message);
                }
            }

            @Override
            public void onSuccess(String message, UnionUser data) {
                // Saves the returned user in the local database, closes the activity, then
                // broadcasts the sign-in event with the server's message and user.
                UserCenter.getLocalDatabase(activity).insertOrUpdate(data);
                PageUtils.finishActivity(activity);
                DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), message, data);
            }
        }), new TypeToken<Resp<UnionUser>>(){});
    }
    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_fgt_tab_account");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // Runs before the adapter exists, so the adapter != null check in updateUi skips
        // notifyByUserId on this first call.
        updateUi(activity);
        rvAccount.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // Item clicks are told apart by view id. iv_delete removes the entry from the local
        // database and hides the list when the item reports size 0. iv_switch starts
        // toSwitchAccount.
        adapter = new UserCenterAccountAdapter(getContext(), Screen.isScreenLandscape(getContext()), new BiConsumer<View, ItemData<AccountEntity>>() {
            @Override
            public void accept(View view, ItemData<AccountEntity> itemData) throws Throwable {
                if (view.getId() == Resource.getId(getContext(),"iv_delete")) {
                    UserCenter.getLocalDatabase(activity).delete(itemData.data);
                    if (itemData.size == 0) {
                        rvAccount.setVisibility(View.GONE);
                    } else {
                        rvAccount.setVisibility(View.VISIBLE);
                    }
                } else if (view.getId() == Resource.getId(getContext(),"iv_switch")) {
                    toSwitchAccount(itemData.data);
                }
            }
        });
        rvAccount.setAdapter(adapter);
        // Async load. If the fragment has lost its context, or no user is logged in, the callback
        // returns and the list keeps its current state.
        UserCenter.getLocalDatabase(activity).getList(activity, new DispatcherSuccess<List<AccountEntity>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(String message, List<AccountEntity> data) {

                //判空
                if (getContext() == null) {
                    return;
                }
                UnionUser user = AuthManager.currentLoginUser(getContext());
                if (user == null || TextUtils.isEmpty(user.getUserId())) {
                    return;
                }
                //返回为空，说明本地数据库并没有之前用过的账号，直接显示什么都没有
                if (data == null || data.isEmpty()) {
                    rvAccount.setVisibility(View.GONE);
                    if (clyLineContainer != null) {
                        clyLineContainer.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    //先对该数据集合进行过滤，检查有无当前登录账号的对象，若有则直接从list中删除，若筛选完后列表为空，则itemList不显示
                    for (int i = data.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(data.get(i).userId, user.getUserId())) {
                            data.remove(i);
                        }
                    }
                    //筛选完后itemList为空，不显示
                    if (data.size() == 0) {
                        rvAccount.setVisibility(View.GONE);
                        if (clyLineContainer != null) {
                            clyLineContainer.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
                rvAccount.setVisibility(View.VISIBLE);
                if (clyLineContainer != null) {
                    clyLineContainer.setVisibility(View.VISIBLE);
                }
                // data has been filtered in place, and the adapter gets this same list.
                accountList = data;
                adapter.setData(accountList);
            }
        });
        // Registered under the key that onDestroy removes, so profile edits refresh this page
        // while it exists.
        UserCenter.addUserInfoChangedListener("AccountTabPageFgt", new UserInfoChangedListener() {
            @Override
            public void changed(UnionUserInfo data) {
                updateUi(activity);
            }
        });

        SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_profile");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        // Built here, once the fragment has a context for the placeholder and error drawables.
        options = new RequestOptions()
                .placeholder(Resource.getDrawable(activity, "union_icon_default_avatar"))
                .error(Resource.getDrawable(activity, "union_icon_default_avatar"))
                .sizeMultiplier(1.0f)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Called after options is built, because later loads in showAvatar depend on it.
        initView();
        if (!Screen.isScreenLandscape(activity)){
            // In portrait the change-name text is underlined; the flag is OR-ed in so existing
            // paint flags stay.
            mBtnChangeName.getPaint().setFlags(mBtnChangeName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // All five views route to onClick, which tells them apart by resource id.
        setOnClickListener(mBtnLogout, mBtnChangeName, tvClickSwitch, ivBack, ivToGoG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_user_center_account_logout")) {
            //logout
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_profile_logout");

            // Only shows the dialog; the actual logout runs from its confirm handler.
            mConfirmLogoutDialog.show();
        } else if (v.getId() == Resource.getId(getContext(), "btn_user_center_account_change_name")) {
            //change name
            PageUtils.startFgt(activity, ChangeInfoFgt.class, "profile_2_avatar");
        } else if (v.getId() == Resource.getId(getContext(), "tv_click_switch") || v.getId() == Resource.getId(getContext(), "iv_back")) {
            //点击了切换账号
            toggleSwitch();
        } else if (v.getId() == Resource.getId(getContext(), "iv_to_go_g")) {
            PageUtils.startFgt(activity, LoginFgt.class);
        } else {
            // Unmatched ids fall through to BaseFgt.
            super.onClick(v);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateUi(FragmentActivity activity) {
        UnionUserInfo userInfo = AuthManager.currentLoginUserInfo();
        Log.e("TAG", "updateUi: " + userInfo);
        if (userInfo != null) {
            mTvNickname.setText(userInfo.nickname);
            tvName.setText(userInfo.nickname);
            tvEmail.setText(userInfo.email);
            mBtnChangeName.setEnabled(true);
            setupLogoutDialog(activity, userInfo.email);
            showAvatar(userInfo.avatar);
            if (adapter != null) {
                // Matches rows by the logged-in user's id, so a saved entry for that user gets the
                // new info.
                adapter.notifyByUserId(AuthManager.currentLoginUser(activity).getUserId(), userInfo);
            }
        }
    }
    /**
     * Flips each panel on its own. Starting with one visible and one gone, each call swaps them.
     */
    private void toggleSwitch() {
        clyBaseInfoLayout.setVisibility(clyBaseInfoLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
        clyAccountSwitchLayout.setVisibility(clyAccountSwitchLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the listener from calling updateUi on a destroyed fragment.
        UserCenter.removeUserInfoChangedListener("AccountTabPageFgt");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up profile changes made while this fragment was not resumed.
        updateUi(activity);
    }
}
