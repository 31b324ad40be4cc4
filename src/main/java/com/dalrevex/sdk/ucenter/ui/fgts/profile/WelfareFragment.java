/*
 * Shows a level-based list of welfare rewards and lets the player claim the ones their level
 * allows. initView binds the views, builds the adapter with a tap handler and, in landscape only,
 * adds row dividers and a custom scroll bar that follows the list. initData then puts the
 * logged-in user's level into the header and the adapter and requests the level list. A tap on an
 * unlocked, claimable side goes through showRewardDialog, which asks for confirmation once per
 * role, to reward, which posts the claim and on success updates the row, shows a toast and logs a
 * tracking event. initData uses tvGLevel and adapter, so initView must have run first.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.WelfareRewardRequest;
import com.dalrevex.sdk.ucenter.bean.LevelWelfare;
import com.dalrevex.sdk.ucenter.bean.WelfareGift;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.widget.CustomLinearLayoutManager;
import com.dalrevex.sdk.ucenter.widget.DividerLinearDecoration;
import com.dalrevex.sdk.ucenter.widget.UnionRewardConfirmDialog;
import com.dalrevex.sdk.ucenter.widget.adapter.RechargeWelfareAdapter;

import java.util.HashMap;

public class WelfareFragment extends BaseFgt {

    private TextView tvGLevel;
    private RecyclerView rvContent;
    private ConstraintLayout clyLineContainer;
    private View vScrollBar;

    private RechargeWelfareAdapter adapter;
    /**
     * Created on the first alphaIcon call and reused by every later call.
     */
    private ValueAnimator valueAnimator;
    /**
     * Kept so that a tap while the dialog is still open reuses it instead of opening a second one.
     */
    private UnionRewardConfirmDialog dialog;

    /**
     * Fills the adapter with the server's icon and level list. A null response or a null list
     * leaves the adapter unchanged.
     */
    private void getListData() {
        UnionHttpApi.getWelfareLevelList(activity, new DispatcherSuccess<LevelWelfare>() {
            @Override
            public void onSuccess(String msg, LevelWelfare data) {
                if (data == null || data.getLevelList() == null) return;
                // Read before setData, so it tells whether this is the first fill of an empty
                // adapter. Only that first fill refreshes the list and scrolls, so later loads
                // keep the current scroll position.
                int size = adapter.size();
                adapter.setIcon(data.getIcon());
                adapter.setData(data.getLevelList());
                if (size == 0) {
                    adapter.notifyDataSetChanged();
                    if (adapter.getGLevel() < adapter.size()) {
                        // With the user at level 5 and 10 rows, this scrolls to position 4. At
                        // level 10 or above with 10 rows, the else branch scrolls to the last row,
                        // position 9.
                        rvContent.scrollToPosition(adapter.getGLevel() - 1);
                    } else {
                        rvContent.scrollToPosition(adapter.size() - 1);
                    }
                }

            }
        }, new TypeToken<Resp<LevelWelfare>>() {
        });
    }

    /**
     * Handles taps from the adapter, which passes the tapped view and the row. The left side,
     * iv_diamond, claims with levelType 1 and the right side, iv_gift, claims with levelType 2.
     */
    private BiConsumer<View, ItemData<WelfareGift>> itemAction() {
        return new BiConsumer<View, ItemData<WelfareGift>>() {
            @Override
            public void accept(View view, ItemData<WelfareGift> item) throws Throwable {
                Log.e("TAG", "accept: " + item);
                // Rows above the user's level only show a toast. A status of 1 (can claim) on the
                // tapped side opens the claim flow, and any other status does nothing.
                if (item.data.getLevel() <= adapter.getGLevel()) {
                    if (view.getId() == Resource.getId(getContext(), "iv_diamond")) {
                        if (item.data.getLeftStatus() == 1) {
                            showRewardDialog(item.data.getLevel(), 1, item.position);
                        }
                    } else if (view.getId() == Resource.getId(getContext(), "iv_gift")) {
                        if (item.data.getRightStatus() == 1) {
                            showRewardDialog(item.data.getLevel(), 2, item.position);
                        }
                    }
                } else {
                    Toaster.show(getActivity(), Resource.getStringValue(activity, "union_required_level_not_met"));
                }
            }
        };
    }

    /**
     * Posts a claim for one side of one level. The role id and server id come from
     * AuthManager.getUserCenterRole(). position is the adapter row that is updated on success.
     */
    private void reward(int level, int levelType, int position) {
        UnionHttpApi.postRewardWelfare(activity, new WelfareRewardRequest(level, levelType, AuthManager.getUserCenterRole().getRoleId(), AuthManager.getUserCenterRole().getServerId()), new DispatcherWithLoading<String>(activity, new DispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                if (adapter != null) {
                    // Marks the claimed side of that row by its levelType. The null check covers a
                    // reply that arrives when there is no adapter.
                    adapter.notifyReward(position, levelType);
                }
                Toaster.show(getActivity(), Resource.getStringValue(activity, "union_gift_has_been_sent"));
                HashMap<String, Object> map = new HashMap<>();
                map.put("gid_version", "v1.1");
                // Without a logged-in user, both level and goat_id are sent as empty strings.
                map.put("level", AuthManager.currentLoginUserInfo() != null ? AuthManager.currentLoginUserInfo().level : "");
                map.put("gift_level", level);
                map.put("goat_id", AuthManager.currentLoginUserInfo() != null ? AuthManager.currentLoginUserInfo().email : "");
                // levelType 1 logs the left-side event. Any other value logs the right-side event.
                SDKTrackManager.getInstance().trackParamOnlyLog(getContext(), levelType == 1 ? "gid_gift_1_left" : "gid_gift_2_right", map);
            }
        }), new TypeToken<Resp<String>>() {
        });
    }

    // The confirmation dialog is shown per role until it has been confirmed once.
    private void showRewardDialog(int level, int levelType, int position) {
        // With no current login role, or with this role's flag already stored as true, the claim
        // is posted at once and no dialog is shown.
        if (AuthManager.currentLoginRole() == null || Cache.getInstance().getFileCache(getContext()).readBoolean(AuthManager.currentLoginRole().getRoleId() + "_is_reward_dialog", false)) {
            reward(level, levelType, position);
            return;
        }
        // Built again for each tap, so confirming claims the reward that was tapped last.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new UnionRewardConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reward(level, levelType, position);
                    // The flag is written after the claim is posted, so later taps by this role
                    // skip the dialog.
                    Cache.getInstance().getFileCache(getContext()).writeBoolean(AuthManager.currentLoginRole().getRoleId() + "_is_reward_dialog", true);
                    dialog.dismiss();
                }
            });
        }
        // Also runs when the dialog already exists and is showing, in which case no new dialog is
        // built.
        dialog.show();
    }

    /**
     * Fades clyLineContainer from its current alpha to the given alpha over duration milliseconds,
     * easing out with a decelerate curve.
     */
    void alphaIcon(float alpha, long duration) {
        if (this.valueAnimator == null)
            this.valueAnimator = ValueAnimator.ofFloat(this.clyLineContainer.getAlpha(), alpha);
        // end() jumps any running fade to its final value before the new values, duration and
        // interpolator are applied, so the fade starts from the current alpha.
        valueAnimator.end();
        valueAnimator.setFloatValues(this.clyLineContainer.getAlpha(), alpha);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame copies the animated float onto the container. For example, going from
                // 1.0 to 0.0 passes through values such as 0.5 on the way.
                clyLineContainer.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    @Override
    public int getLayoutId() {
        // The layout is looked up by resource name at runtime, not through a generated R field.
        return Resource.getLayout(getActivity(), "union_layout_fgt_welfare");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        UnionUserInfo user = AuthManager.currentLoginUserInfo();
        if (user != null) {
            // Html.fromHtml renders markup in the "union_level" string. An empty level or a level
            // of "0" is passed to it as an empty string.
            tvGLevel.setText(Html.fromHtml(Resource.getStringValue(activity, "union_level", !TextUtils.isEmpty(user.level) && !TextUtils.equals(user.level, "0") ? user.level : "")));
            // Sets the level that itemAction and getListData compare row levels against. Without a
            // logged-in user it is never set.
            adapter.setGLevel(user.level);
        }
        // The list is requested even when no user is logged in.
        getListData();
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        tvGLevel = findViewById(Resource.getId(getContext(), "tv_g_level"), TextView.class);
        rvContent = findViewById(Resource.getId(getContext(), "rv_content"), RecyclerView.class);
        clyLineContainer = findViewById(Resource.getId(getContext(), "cly_line_container"), ConstraintLayout.class);
        vScrollBar = findViewById(Resource.getId(getContext(), "v_scroll_bar"), View.class);
        // The layout manager is set before the adapter, so the list can lay out rows as soon as
        // they arrive.
        rvContent.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        if (Screen.isScreenLandscape(activity)) {
            DividerLinearDecoration decoration = new DividerLinearDecoration(getContext());
            decoration.setShowTop(false);
            decoration.setShowBottom(false);
            decoration.setColor(Resource.getColor(activity, "union_dividing_line"));
            // A height of one density unit gives a divider about one dp thick. For example, a
            // density of 2.75 is truncated to 2 px.
            decoration.setHeight((int) Resources.getSystem().getDisplayMetrics().density);
            rvContent.addItemDecoration(decoration);
            rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Only calls the base method. The scroll bar is moved in onScrolled.
                    super.onScrollStateChanged(recyclerView, newState);
                }

                // Moves the custom scroll bar in proportion to the list's scroll offset.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int range = recyclerView.computeVerticalScrollRange();
                    int extent = recyclerView.computeVerticalScrollExtent();
                    int offset = recyclerView.computeVerticalScrollOffset();
                    // The distance the bar can move inside the line container. It is the container
                    // height minus the bar's own height.
                    int drawTravel = clyLineContainer.getHeight() - vScrollBar.getHeight();
                    // With range 2000, extent 500, offset 750 and travel 300, the bar sits at 300
                    // / 1500 * 750 = 150px. It reaches full travel at the bottom of the list, and
                    // stays at the top when the whole list fits.
                    vScrollBar.setY(range > extent ? ((drawTravel * 1f) / (range - extent)) * offset : 0);
                }
            });
        }
        // The adapter is built here because it needs the tap handler from itemAction.
        adapter = new RechargeWelfareAdapter(getContext(), itemAction());
        rvContent.setAdapter(adapter);
    }
}
