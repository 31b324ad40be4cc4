/*
 * Games tab of the profile. initView sets up a horizontal icon list, where tapping an icon selects
 * that game and shows its details. initData loads the playing-game list through UnionHttpApi. A
 * null or empty list shows the empty label; otherwise the selected position, clamped to the last
 * item, is displayed. showGame writes name, introduction and bound state and keeps the store URL
 * in the download button's tag, which onClick opens with an ACTION_VIEW intent.
 */
package com.dalrevex.sdk.ucenter.ui.fgts.profile;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.ucenter.bean.Game;
import com.dalrevex.sdk.ucenter.ui.fgts.BaseFgt;
import com.dalrevex.sdk.ucenter.widget.adapter.GameIconAdapter;

import java.util.List;

/**
 * Profile tab of the games the user plays: a row of icons and, for the picked one, its name,
 * introduction, whether it is linked to the G account, and a link to its store page.
 */
public class GameTabPageFgt extends BaseFgt {
    private GameIconAdapter adapter;
    private TextView tvName, tvIntroduction, tvBind, btnDownload, tvEmpty;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_fgt_tab_game");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        RecyclerView rvIcons = findViewById(Resource.getId(getContext(), "rv_game_icons"), RecyclerView.class);
        tvName = findViewById(Resource.getId(getContext(), "tv_game_name"), TextView.class);
        tvIntroduction = findViewById(Resource.getId(getContext(), "tv_game_introduction"), TextView.class);
        tvBind = findViewById(Resource.getId(getContext(), "tv_game_bind"), TextView.class);
        btnDownload = findViewById(Resource.getId(getContext(), "btn_game_download"), TextView.class);
        tvEmpty = findViewById(Resource.getId(getContext(), "tv_game_empty"), TextView.class);
        setOnClickListener(btnDownload);

        rvIcons.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new GameIconAdapter(activity, new BiConsumer<View, ItemData<Game>>() {
            @Override
            public void accept(View view, ItemData<Game> item) throws Throwable {
                // Negative positions are ignored, so a click reported without a valid row changes
                // nothing.
                if (item.position >= 0) {
                    adapter.setSelectedPosition(item.position);
                    showGame(item.data);
                }
            }
        });
        rvIcons.setAdapter(adapter);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        UnionHttpApi.getPlayingGameList(activity, new DispatcherSuccess<List<Game>>() {
            @Override
            public void onSuccess(String msg, List<Game> games) {
                // adapter is assigned only in initView; this guards a response arriving before it
                // was set.
                if (adapter == null) {
                    return;
                }
                // The adapter gets the list even when null; only the views below depend on
                // emptiness.
                adapter.setData(games);
                boolean empty = games == null || games.isEmpty();
                tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                if (!empty) {
                    // Keeps the selection across reloads while it is in range. For example,
                    // selected 4 with a new list of 3 shows item 2. Only the shown game is
                    // clamped, not the adapter's selected position.
                    showGame(adapter.get(Math.min(adapter.getSelectedPosition(), adapter.size() - 1)));
                }
            }
        }, new TypeToken<Resp<List<Game>>>() {
        });
    }

    private void showGame(Game game) {
        tvName.setText(game.getName());
        tvIntroduction.setText(game.getIntroduction());
        tvBind.setText(Resource.getStringValue(getContext(), game.isBind() ? "union_uc_game_bound" : "union_uc_game_not_bound"));
        // The URL rides on the view's tag, so onClick needs no field for the current game.
        btnDownload.setTag(game.getStoreUrl());
        // An empty or null URL disables the button, so onClick is not reached without a link.
        btnDownload.setEnabled(!TextUtils.isEmpty(game.getStoreUrl()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "btn_game_download")) {
            try {
                // String.valueOf turns a null tag into "null". Parse or startActivity failures,
                // such as no app handling the link, are logged instead of crashing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(v.getTag()))));
            } catch (Exception e) {
                Logger.print("GameTabPageFgt - onClick", e.toString());
            }
        } else {
            super.onClick(v);
        }
    }
}
