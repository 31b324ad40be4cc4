/*
 * Lists the accounts saved on the device so the user can pick one and sign in with its stored
 * token. initData loads the saved list into mAccountList and the chooser widget, and shows the
 * first entry. The chooser's delete and click callbacks index straight into that list, so it must
 * stay in step with the widget's entries. On confirm, the chosen email is looked up again in the
 * local database and its token is sent to the server. Success stores the returned user, closes the
 * activity and notifies sign-in subscribers; error code 101 instead opens the login page with the
 * email passed along.
 */
package com.dalrevex.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.persistent.AccountEntity;
import com.dalrevex.sdk.ucenter.utils.PageUtils;
import com.dalrevex.sdk.ucenter.utils.UiUtils;
import com.dalrevex.sdk.ucenter.widget.AccountChooseWidget;
import com.dalrevex.sdk.ucenter.widget.AccountMorePopWindow;

import java.util.ArrayList;
import java.util.List;

public class QuickLoginFgt extends BaseFgt {

    private TextView mChooseDesc;
    private TextView mBtnAccountChoose;

    //账号选择方案
    private AccountChooseWidget mAcw;

    //账号列表
    private List<AccountEntity> mAccountList = new ArrayList<>();

    /**
     * Opens LoginFgt and passes the account's email under the key "email" for the login page to
     * use.
     */
    private void needLoginVerified(AccountEntity accountEntity) {
        Bundle bundle = new Bundle();
        bundle.putString("email", accountEntity.email);
        PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login", bundle);
    }

    /**
     * Maps each account to its email, keeping order and duplicates, so a widget position can be
     * used directly as an index into mAccountList.
     */
    private List<String> transform(List<AccountEntity> accountList) {
        List<String> emails = new ArrayList<>();
        for (AccountEntity accountEntity : accountList) {
            emails.add(accountEntity.email);
        }

        return emails;
    }

    private void updateAcw(AccountEntity accountEntity) {
        mAcw.setCurrentAccountText(accountEntity.email);
    }

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "union_layout_ui_quick_login");
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        //账号选择文案
        UiUtils.setGIdHighLight(activity,
                Resource.getStringValue(activity, "union_account_choose_use_another"), mChooseDesc);

        //本地保存的账号列表
        UserCenter.getLocalDatabase(activity).getList(activity, new DispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String msg, List<AccountEntity> accounts) {
                // A null or empty result keeps the empty list and gives the widget no data, so no
                // account is preselected.
                if (accounts != null && !accounts.isEmpty()) {
                    mAccountList = accounts;
                    mAcw.setData(transform(mAccountList));
                    updateAcw(mAccountList.get(0));
                }
            }
        });
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        //账号输入方案
        mAcw = findViewById(Resource.getId(getContext(), "tv_account_to_login"), AccountChooseWidget.class);
        mChooseDesc = findViewById(Resource.getId(getContext(), "tv_choose_desc"), TextView.class);
        mBtnAccountChoose = findViewById(Resource.getId(getContext(), "btn_account_choose"), TextView.class);

        //监听AC item删除事件
        AccountMorePopWindow.OnItemDeleteListener listener = new AccountMorePopWindow.OnItemDeleteListener() {

            @Override
            public void onDeleteItem(int index, int size) {

                //本地数据库同步删除
                if (!mAccountList.isEmpty()) {
                    AccountEntity deleteAccount = mAccountList.get(index);
                    mAccountList.remove(index);
                    UserCenter.getLocalDatabase(activity).delete(deleteAccount);
                }

                // Size is the widget's remaining count. At zero the sign-in button is disabled
                // because nothing is left to choose; otherwise the first remaining account is
                // shown. Example: deleting index 0 of two accounts gives size 1 and shows the
                // former second account.
                if (size == 0) {
                    mBtnAccountChoose.setEnabled(false);
                } else { //默认显示第一个item
                    updateAcw(mAccountList.get(0));
                }
            }
        };
        mAcw.setOnItemDeleteListener(listener);

        //监听AC的item点击事件
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mAccountList directly, so this relies on the list
                // and the widget holding the same entries.
                updateAcw(mAccountList.get(position));
            }
        };
        mAcw.setOnItemClickListener(itemClickListener);

        //监听事件
        setOnClickListener(mChooseDesc, mBtnAccountChoose);

        //隐藏顶栏右侧按钮
        TextView closeButton = findViewById(Resource.getId(getContext(), "tv_topbar_right"), TextView.class);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        //使用所选账号登录
        if (view.getId() == Resource.getId(getContext(), "btn_account_choose")) {
            // The email currently shown in the widget is used to fetch the account again, and the
            // token sent comes from that database row rather than from mAccountList.
            String email = mAcw.getContent();
            UserCenter.getLocalDatabase(activity).getOneByEmail(activity, email, new DispatcherSuccess<AccountEntity>() {
                @Override
                public void onSuccess(String msg, AccountEntity accountEntity) {
                    SignInWithAccessToken request = new SignInWithAccessToken(accountEntity.token);
                    // DispatcherWithLoading wraps the callback, and the TypeToken tells the HTTP
                    // layer to parse the reply as Resp<UnionUser>.
                    UnionHttpApi.signInWithAccessToken(activity, request, new DispatcherWithLoading(activity, new DispatcherCallback<UnionUser>() {
                        @Override
                        public void onError(Exception e) {
                            toastMsg(e.getMessage());
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                            // Error code 101 leads to the login page for this account; any other
                            // code is only shown as a toast.
                            if (errCode == 101) { //需要重新登录验证
                                needLoginVerified(accountEntity);
                            } else {
                                toastMsg(errMsg);
                            }
                        }

                        @Override
                        public void onSuccess(String message, UnionUser unionUser) {

                            //保存登录账号
                            UserCenter.getLocalDatabase(activity).insertOrUpdate(unionUser);

                            //登陆成功，关闭user center Activity
                            PageUtils.finishActivity(activity);

                            //门户订阅响应
                            DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), message, unionUser);
                        }
                    }), new TypeToken<Resp<UnionUser>>() {
                    });
                }
            });
        } else if (view.getId() == Resource.getId(getContext(), "tv_choose_desc")) {
            // The "use another account" text opens LoginFgt without an email bundle.
            PageUtils.startFgt(activity, LoginFgt.class, "account_chose_2_login");
        } else {
            super.onClick(view);
        }
    }
}
