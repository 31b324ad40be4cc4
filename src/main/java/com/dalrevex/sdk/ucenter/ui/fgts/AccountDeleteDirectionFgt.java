/*
 * Last confirmation page before account deletion: it shows which account will be deleted with a
 * warning, and the right button sends the delete request. On success it opens
 * AccountDeleteSuccessFgt with the regret and delete times from the server's reply. The left
 * button or close icon closes the whole activity. The "type" argument chooses which identifier the
 * page shows.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.ucenter.bean.CanDeleteAccount;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;

public class AccountDeleteDirectionFgt extends BaseFgt {
    private TextView tvTitle, tvDescribe, tvLeft, tvRight;
    private String type;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_account_delete");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle = findViewById(Resource.getId(getContext(), "tv_title"), TextView.class);
        tvDescribe = findViewById(Resource.getId(getContext(), "tv_describe"), TextView.class);
        tvLeft = findViewById(Resource.getId(getContext(), "tv_left"), TextView.class);
        tvRight = findViewById(Resource.getId(getContext(), "tv_right"), TextView.class);
        setOnClickListener(tvLeft, tvRight);

        // The layout is shared with the verification page, and only this page shows its title.
        tvTitle.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            Logger.print(new String[]{"AccountDeleteDirectionFgt - initView", type});
        }

        // Shows the username for "common" and the union value for "goat", each falling back to the
        // user id when empty. A missing or other type shows the user id.
        String accountTip = AuthManager.currentLoginUser(activity).getUserId();
        if (TextUtils.isEmpty(type)) {
            accountTip = AuthManager.currentLoginUser(activity).getUserId();
        } else if (TextUtils.equals(type, "common")) {
            accountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUsername();
        } else if (TextUtils.equals(type, "goat")) {
            accountTip = TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUnion()) ? AuthManager.currentLoginUser(activity).getUserId() : AuthManager.currentLoginUser(activity).getUnion();
        }

        // The account line comes first and the warning second, the reverse of the verification
        // page's prompt; only the account text is highlighted.
        UiUtils.setTextHighLight(activity, Resource.getStringValue(activity, "union_current_account") + ": " + accountTip + "\n" + Resource.getStringValue(activity, "union_account_will_be_delete"), accountTip, tvDescribe);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Resource.getId(getContext(), "tv_left") || v.getId() == Resource.getId(getContext(), "iv_close")) {
            PageUtils.finishActivity(activity);
        } else if (v.getId() == Resource.getId(getContext(), "tv_right")) {
            // Only success is handled here. The reply supplies both the regret time and the delete
            // time that the success page shows.
            UnionHttpApi.postDeleteAccount(activity, new DispatcherWithLoading<>(activity, new DispatcherSuccess<CanDeleteAccount>() {
                @Override
                public void onSuccess(String msg, CanDeleteAccount response) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("regretTime", response.getRegretTime());
                    bundle.putInt("deleteTime", response.getDeleteTime());
                    PageUtils.startFgt(activity, AccountDeleteSuccessFgt.class, null, bundle, true);
                }
            }), new TypeToken<Resp<CanDeleteAccount>>() {
            });
        } else {
            super.onClick(v);
        }
    }
}
