/*
 * Builds the user-center profile screen: avatar, nickname, level badge, a three-column tab grid
 * and a ViewPager2 of tab pages. initView reads the visibility flags from config and builds the
 * tab list and pager adapter. initData then fills the pager with pages in the same order, minus
 * the customer-service tab, which has no page. Tab taps map a tab index to a page index, with an
 * offset of one for the message tab. A unread-message request marks the last tab. A keyed
 * user-info listener and onResume both redraw the header through updateUi.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.bean.TabStatus;
import com.dalrevex.sdk.ucenter.listener.UserInfoChangedListener;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.widget.CropCircleWithBorderTransformation;
import com.dalrevex.sdk.ucenter.widget.adapter.ItemOffsetDecoration;
import com.dalrevex.sdk.ucenter.widget.adapter.ScreenSlidePagerAdapter;
import com.dalrevex.sdk.ucenter.widget.adapter.TabAdapter;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileFgt extends BaseFgt {
    /**
     * These default to true and stay true when no config is stored. initView overwrites them
     * before either the tab list or the page list is built, so both lists use the same flags.
     */
    private boolean isShowUcWelfare = true;
    private boolean isShowUcGame = true;
    private boolean isShowUcMessage = true;

    private ImageView ivAvatar;
    private TextView nickView;
    private RecyclerView rvTab;
    /**
     * Tab indexes must line up with pagerAdapter page indexes, except for the customer-service
     * tab, which has no page.
     */
    private TabAdapter tabAdapter;
    private ViewPager2 vpContentContainer;
    private ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Shared Glide options: the round logo is used as placeholder and as error image, and all
     * variants are cached on disk.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(Resource.getDrawable(getContext(), "union_icon_round_g_logo"))
            .error(Resource.getDrawable(getContext(), "union_icon_round_g_logo"))
            .sizeMultiplier(1f)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private TextView tvGLevel;

    /**
     * 刷新 UI
     */
    private void updateUi(UnionUserInfo info) {
        // Redraws the header from the given info. It is called from onResume and from the
        // user-info listener.
        nickView.setText(info.nickname);

        // The level badge is shown only for a non-empty level other than "0", formatted through
        // the union_red_level string. Otherwise it is hidden.
        if (tvGLevel != null && !TextUtils.isEmpty(info.level) && !TextUtils.equals(info.level, "0")) {
            tvGLevel.setVisibility(View.VISIBLE);
            tvGLevel.setText(Resource.getStringValue(getContext(), "union_red_level", info.level));
        } else if (tvGLevel != null) {
            tvGLevel.setVisibility(View.GONE);
        }

        Glide.with(this)
                //图片地址 Uri
                .load(info.avatar)
                //圖片保存策略
                .apply(Screen.isScreenLandscape(activity) ? options.circleCrop().autoClone() : options.transform(new CropCircleWithBorderTransformation(3, getResources().getColor(Resource.getColor(getContext(), "union_white")))))
                //设置展示 ImageView
                .into(ivAvatar);
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_profile");
    }

    @Override
    public void initData(FragmentActivity activity) {
        // Uses tabAdapter, pagerAdapter and the flags, so initView must already have run.
        super.initData(activity);

        // Same order as the tab list built in initView, minus the customer-service tab.
        List<BaseFgt> fgtList = new ArrayList<>();
        //福利
        if (isShowUcWelfare) {
            fgtList.add(new WelfareFragment());
        }
        //游戏
        if (isShowUcGame) {
            fgtList.add(new GameTabPageFgt());
        }
        //账号
        fgtList.add(new AccountTabPageFgt());
        //消息
        if (isShowUcMessage) {
            fgtList.add(new MessageTabPageFgt());
            // Only requested when the message tab exists.
            UnionHttpApi.getHasMessage(activity, new DispatcherSuccess<TabStatus>() {
                @Override
                public void onSuccess(String msg, TabStatus status) {
                    if (status != null) {
                        // The message tab is added last whenever it is shown, so the last index is
                        // always that tab.
                        int position = tabAdapter.getItemCount() - 1;
                        tabAdapter.get(position).hasUnread = status.hasUnread;
                        tabAdapter.notifyItemChanged(position);
                    }
                }
            }, new TypeToken<Resp<TabStatus>>() {
            });
        }

        // The whole page list is replaced, and the pager is then told that every page changed.
        pagerAdapter.updateFgtList(fgtList);
        pagerAdapter.notifyDataSetChanged();

        //用户信息刷新监听
        UserCenter.addUserInfoChangedListener("ProfileFgt", new UserInfoChangedListener() {
            @Override
            public void changed(UnionUserInfo userInfo) {
                // An empty level in the update is filled from the logged-in user, so the badge
                // does not disappear after an edit that omits the level.
                if (TextUtils.isEmpty(userInfo.level)) {
                    if (AuthManager.currentLoginUser(getContext()) != null) {
                        userInfo.level = AuthManager.currentLoginUser(getContext()).getUnionUserInfo().level;
                    }
                }
                updateUi(userInfo);
            }
        });
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        ivAvatar = findViewById(Resource.getId(getContext(), "iv_avatar"), ImageView.class);
        nickView = findViewById(Resource.getId(getContext(), "tv_name"), TextView.class);
        setOnClickListener(ivAvatar, nickView);

        rvTab = findViewById(Resource.getId(getContext(), "rv_tab"), RecyclerView.class);
        vpContentContainer = findViewById(Resource.getId(getContext(), "vp_content_container"), ViewPager2.class);

        //max level
        tvGLevel = findViewById(Resource.getId(getContext(), "tv_g_level"), TextView.class);

        UnionConfig config = ConfigStorage.getCfg();
        if (config != null) {
            isShowUcWelfare = config.isShowUcWelfare();
            isShowUcGame = config.isShowUcGame();
            isShowUcMessage = config.isShowUcMessage();
        }

        // Three tabs per row.
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        grid.setOrientation(GridLayoutManager.VERTICAL);
        rvTab.setLayoutManager(grid);
        rvTab.addItemDecoration(new ItemOffsetDecoration(activity, 0));

        tabAdapter = new TabAdapter(activity, new BiConsumer<View, ItemData<TabStatus>>() {
            @Override
            public void accept(View view, ItemData<TabStatus> item) throws Throwable {
                // Negative positions are ignored.
                if (item.position >= 0) {
                    // Any tap clears that tab's unread dot, including on the customer-service tab.
                    ProfileFgt.this.tabAdapter.get(item.position).hasUnread = false;
                    ProfileFgt.this.tabAdapter.notifyItemChanged(item.position);

                    switch (ProfileFgt.this.tabAdapter.get(item.position).tabType) {
                        case "TABTYPE_ACCOUNT":
                        case "TABTYPE_WELFARE":
                        case "TABTYPE_GAME":

                            // These tabs always come before the customer-service tab, so the tab
                            // index equals the page index.
                            ProfileFgt.this.tabAdapter.setSelectedPosition(item.position);
                            vpContentContainer.setCurrentItem(item.position);
                            break;
                        case "TABTYPE_MESSAGE":

                            // 客服标签不占用页面，消息页下标需减一
                            ProfileFgt.this.tabAdapter.setSelectedPosition(item.position);
                            // With every tab shown, the tabs are welfare 0, game 1, account 2,
                            // service 3 and message 4, while the pages are welfare 0, game 1,
                            // account 2 and message 3. Tapping tab 4 therefore opens page 3.
                            vpContentContainer.setCurrentItem(item.position - 1);
                            break;
                        case "TABTYPE_CS":

                            // The selected tab and the current page are left unchanged; this tab
                            // opens a web dialog instead.
                            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_profile_cs");
                            FragmentActivity hostActivity = getActivity();
                            if (hostActivity != null) {
                                UnionConfig config = ConfigStorage.getCfg();
                                if (config != null) {
                                    // Without a customer-service URL the user gets a toast, and
                                    // the dialog is not opened.
                                    if (TextUtils.isEmpty(config.getCsUrl())) {
                                        Toaster.show(hostActivity, "Sorry, Something is wrong, please close the game and open it again");
                                        return;
                                    }
                                    // Opening needs both a logged-in user and a stored access
                                    // token; if either is missing, the user is asked to log in
                                    // again.
                                    if (AuthManager.currentLoginUser(hostActivity) != null && AuthManager.accessTokenIsExist(hostActivity)) {
                                        WebViewDialogManager.getInstance().openCs(hostActivity, true);
                                    } else {
                                        Toaster.show(hostActivity, "Sorry, please login again");
                                    }
                                } else {
                                    Toaster.show(hostActivity, "Sorry, please close the game and open it again");
                                }
                            }
                            break;
                    }
                }
            }
        });
        rvTab.setAdapter(tabAdapter);

        // Tab order is welfare, game, account, customer service, message. Optional tabs drop out
        // without reordering the rest.
        List<TabStatus> dataList = new ArrayList<>();
        //福利
        if (isShowUcWelfare) {
            dataList.add(
                    new TabStatus(
                            Resource.getMipmap(getContext(), "union_icon_welfare"),
                            "TABTYPE_WELFARE"
                    )
            );
        }
        //游戏
        if (isShowUcGame) {
            dataList.add(
                    new TabStatus(
                            Resource.getMipmap(getContext(), "union_icon_game"),
                            "TABTYPE_GAME"
                    )
            );
        }
        //账号
        dataList.add(
                new TabStatus(
                        Resource.getMipmap(getContext(), "union_icon_account"),
                        "TABTYPE_ACCOUNT"
                )
        );
        //客服
        dataList.add(
                new TabStatus(
                        Resource.getMipmap(getContext(), "union_icon_custom_services_white"),
                        "TABTYPE_CS"
                )
        );
        //消息
        if (isShowUcMessage) {
            dataList.add(
                    new TabStatus(
                            Resource.getMipmap(getContext(), "union_icon_message"),
                            "TABTYPE_MESSAGE"
                    )
            );
        }
        // The first tab is data index 0, matching pager page 0.
        tabAdapter.setData(dataList);

        pagerAdapter = new ScreenSlidePagerAdapter(this);
        vpContentContainer.setAdapter(pagerAdapter);
        // Swiping is disabled, so pages change only through tab taps.
        vpContentContainer.setUserInputEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The avatar and the nickname both open ChangeInfoFgt.
        if (v.getId() == Resource.getId(getContext(), "iv_avatar") || v.getId() == Resource.getId(getContext(), "tv_name")) {
            PageUtils.startFgt(activity, ChangeInfoFgt.class, "profile_2_avatar");
        } else if (v.getId() == Resource.getId(getContext(), "iv_close")) {
            // Closes the hosting activity when the close view is tapped.
            PageUtils.finishActivity(activity);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key as in initData, so the listener is detached with this fragment.
        UserCenter.removeUserInfoChangedListener("ProfileFgt");
    }

    @Override
    public void onResume() {
        super.onResume();
        UnionUserInfo info = AuthManager.currentLoginUserInfo();
        Log.e("TAG", "onResume: " + info);

        // An empty nickname sends the user to SetUserInfoFgt instead of redrawing the header. Each
        // resume repeats the check.
        if (TextUtils.isEmpty(info.nickname)) {
            PageUtils.startFgt(activity, SetUserInfoFgt.class, "profile_2_avatar");
        } else {
            updateUi(info);
        }
    }
}
