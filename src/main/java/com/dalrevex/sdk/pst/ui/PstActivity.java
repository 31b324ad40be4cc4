/*
 * Shows the payment channels passed in the intent extra "pstResult" for the order in
 * "unionPResult", and routes a tap by channel type. A cft 1 tap goes into the SDK's own pay call
 * through reflection, and a cft 2 tap creates a server order whose returned page opens in a web
 * dialog. The host activity and the result dispatcher come from Pst; failures and the close button
 * report to the dispatcher and finish this screen. The order is mirrored to a file cache so a
 * click can restore it if the field is null, and analytics events are sent at call, show, click
 * and error.
 */
package com.dalrevex.sdk.pst.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.ChannelPid;
import com.dalrevex.sdk.pst.bean.PstOrderInfo;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.widget.adapter.PstChannelsAdapter;
import com.dalrevex.sdk.ucenter.widget.adapter.ItemOffsetDecoration;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PstActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnClose;
    private PstChannelsAdapter pstChannelsAdapter;
    private RecyclerView rvList;

    // 双击发起次数 500ms
    private long DOUBLE_PRESS_INTERVAL = 500;
    /**
     * Set on every tap, including ignored ones, so steady rapid tapping keeps being ignored: taps
     * at 0, 400 and 800 ms act only on the first, because 800 - 400 is under 500.
     */
    private long lastPressTime;
    private static final String TAG = "PstActivity";
    /**
     * The order being paid; it is read from the intent and copied to the file cache under
     * "unionPResult".
     */
    private UnionPay unionPResult;
    // 支付结果回调
    private Dispatcher<JsonObject> dispatcher;
    /**
     * The host activity from Pst, used for the pay call and the web dialog because this screen
     * finishes right after handing off.
     */
    private Activity parentActivity;

    /**
     * Dismisses loading, then on the UI thread shows the message and logs "sdk_pid_error_pid" with
     * the order fields when a sku is known, then notifies the dispatcher and finishes.
     */
    private void doPurchaseFailureCallback(int code, String message) {
        ViewManager.dismissLoading();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PstActivity.this, message, Toast.LENGTH_LONG).show();
                    try {
                        HashMap<String, Object> param = new HashMap<>();
                        if (unionPResult != null && !TextUtils.isEmpty(unionPResult.getSkuId())) {
                            param.put("sku_id", unionPResult.getSkuId());
                            param.put("amount", unionPResult.getAmount());
                            param.put("currency", unionPResult.getCurrency());
                            param.put("sku_desc", unionPResult.getSkuDesc());
                        }
                        uploadLog("sdk_pid_error_pid", param);

                    } catch (Exception e) {
                        Log.e(TAG, "uploadLog error");
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "Catch runOnUiThread Toast Exception");
        } finally {
            // In finally, so the dispatcher is told and the screen closes even if posting the
            // toast threw.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dispatcher != null) {
                        DispatcherManager.getInstance()
                                .onFailure(dispatcher, code, message);
                    }
                }
            });
            finish();
        }
    }

    //获取服务器配置的对应渠道的详情信息
    private void getDetails(final PstResult.PstChannel pstChannel) {
        // Tries the cached copy when the field is null; with neither, the click fails instead of
        // paying an empty order.
        if (!hasUnionPResult(this)) {
            doPurchaseFailureCallback(-1, "unionPResult is null,please try it again.");
            return;
        }

        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("click_pid", pstChannel.pid);
            param.put("spw", pstChannel.spw);
            param.put("sku_id", unionPResult.getSkuId());
            param.put("amount", unionPResult.getAmount());
            param.put("currency", unionPResult.getCurrency());
            param.put("sku_desc", unionPResult.getSkuDesc());

            uploadLog("sdk_pid_click_pid", param);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog error");
        }

        //1sdk 2三方
        if (pstChannel.cft == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (parentActivity != null && dispatcher != null) {
                            // Looks up the singleton through the static getInstance and calls its
                            // method a with parentActivity, the order and the dispatcher; a failed
                            // lookup or call is caught below and reported as a failure.
                            Class<?> mClazz = Class.forName("com.dalrevex.sdk.UnionSDK");
                            Method getInstanceMethod = mClazz.getMethod("getInstance");
                            Object unionSDK = getInstanceMethod.invoke(mClazz);
                            Method payMethod = mClazz.getMethod("a", Activity.class, UnionPay.class, Dispatcher.class);
                            payMethod.invoke(mClazz.cast(unionSDK), parentActivity, unionPResult, dispatcher);
                            // Finishes only after the call returns normally.
                            finish();
                        } else {
                            doPurchaseFailureCallback(-1, "pay failed,please try it again.");
                        }
                    } catch (Exception e) {
                        doPurchaseFailureCallback(-1, "pay failed,please try it again.");
                        e.printStackTrace();
                    }
                }
            });
        } else if (pstChannel.cft == 2) {
            createOrderWithThird(pstChannel);
        }
    }

    /**
     * 三方
     * 创建订单
     */
    private void createOrderWithThird(PstResult.PstChannel pstChannel) {
        // Copies the order into the request and takes the pay way from the channel's pw; the
        // amount is turned into a string by concatenation.
        final CreateOrder cOrder = new CreateOrder();
        cOrder.setSkuId(unionPResult.getSkuId());
        cOrder.setAmount("" + unionPResult.getAmount());
        cOrder.setCurrency(unionPResult.getCurrency());
        cOrder.setServerId(unionPResult.getServerId());
        cOrder.setServerName(unionPResult.getServerName());
        cOrder.setRoleId(unionPResult.getRoleId());
        cOrder.setRoleName(unionPResult.getRoleName());
        cOrder.setCpOrderId(unionPResult.getCpOrderId());
        cOrder.setPayWay(pstChannel.pw);
        cOrder.setExt(unionPResult.getExt());
        // Custom data is a JSON string with language, if_notice_adjust fixed at "1", and spw only
        // when it is non-empty; on a JSONException the fields already added are still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", Device.get(Device.Info.LANGUAGE));
            //默认传1
            jsonObject.put("if_notice_adjust", "1");
            if (!TextUtils.isEmpty(pstChannel.spw))
                jsonObject.put("spw", pstChannel.spw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cOrder.setCustomData(jsonObject.toString());
        // Each callback path clears this loading view: the error paths through
        // doPurchaseFailureCallback, and success directly.
        ViewManager.showLoading(PstActivity.this);
        UnionHttpApi.createOrder(PstActivity.this, cOrder, new DispatcherCallback<PstOrderInfo>() {
            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(-1, e.getMessage());
            }

            @Override
            public void onFailure(int errCode, String message) {
                doPurchaseFailureCallback(errCode, message);
            }

            @Override
            public void onSuccess(String message, final PstOrderInfo orderInfo) {
                ViewManager.dismissLoading();
                // Success needs a non-empty pwdUrl and a host activity; otherwise it is treated as
                // a failure.
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.pwdUrl) && parentActivity != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dispatcher goes to the dialog with the URL, since this screen
                            // finishes right after opening it.
                            WebViewDialogManager.getInstance().openPstUrl(parentActivity, orderInfo.pwdUrl, dispatcher);
                            finish();
                        }
                    });

                } else {
                    doPurchaseFailureCallback(-1, "createOrder failed,please try it again.");
                }
            }

        }, new TypeToken<Resp<PstOrderInfo>>() {
        });
    }

    /**
     * Back is ignored, so the user leaves only through the close button or the payment flow's
     * outcome.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Closing reports code -1 with "user cancel payment" before finishing.
        if (view.getId() == btnClose.getId()) {
            ViewManager.dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dispatcher != null) {
                        DispatcherManager.getInstance().onFailure(dispatcher,
                            -1, "user cancel payment");
                    }
                }
            });
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏底部虚拟按钮
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Hides the navigation and status bars; immersive sticky lets swiped-in bars hide
            // again on their own.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(params);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        //设置横竖屏可能抛异常
        try {
            // Locks the orientation to the one the screen currently has.
            if (Screen.isScreenLandscape(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Logger.print(new String[]{TAG, e.toString()});
        }

        setContentView(Resource.getLayout(this, "union_layout_ui_pst"));
        // Pst state is read before initData because initData can go to the failure path, which
        // needs the dispatcher.
        parentActivity = Pst.getActivity();
        dispatcher = Pst.getDispatcher();
        initView();
        initData();
    }

    private void initData() {
        if (getIntent() == null) {
            doPurchaseFailureCallback(-1, "Order info is null,please try it again.");
            return;
        }
        // Clears any cached order left from an earlier run, so a stale one can't be restored for
        // this purchase.
        resetUnionPResult(this);
        unionPResult = (UnionPay) getIntent().getSerializableExtra("unionPResult");
        if (unionPResult == null) {
            doPurchaseFailureCallback(-1, "Order info is not set");
            return;
        }
        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("sku_id", unionPResult.getSkuId());
            param.put("amount", unionPResult.getAmount());
            param.put("currency", unionPResult.getCurrency());
            param.put("sku_desc", unionPResult.getSkuDesc());
            uploadLog("sdk_pid_call_pid", param);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog error");
        }
        // Saved only after a non-null order is read, so hasUnionPResult can restore this same
        // order.
        saveUnionPResult(this);

        PstResult pstResult = (PstResult) getIntent().getSerializableExtra("pstResult");
        // A null or empty channel list ends the screen with a failure.
        if (pstResult != null && pstResult.pstChannelList != null && pstResult.pstChannelList.size() > 0) {
            pstChannelsAdapter.addAll(pstResult.pstChannelList);
            pstChannelsAdapter.notifyDataSetChanged();
            try {
                HashMap<String, Object> param = new HashMap<>();
                List<ChannelPid> channelPidList = new ArrayList<>();
                // show_pid is logged as a JSON array of pid and spw pairs, one for each shown
                // channel.
                for (int i = 0; i < pstResult.pstChannelList.size(); i++) {
                    channelPidList.add(new ChannelPid(pstResult.pstChannelList.get(i).pid, pstResult.pstChannelList.get(i).spw));
                }
                param.put("show_pid", new Gson().toJson(channelPidList));
                param.put("sku_id", unionPResult.getSkuId());
                param.put("amount", unionPResult.getAmount());
                param.put("currency", unionPResult.getCurrency());
                param.put("sku_desc", unionPResult.getSkuDesc());
                uploadLog("sdk_pid_show_pid", param);
            } catch (Exception e) {
                Log.e(TAG, "uploadLog error");
            }
        } else {
            doPurchaseFailureCallback(-1, "pstChannel is not available.");
        }
    }

    private void initView() {
        rvList = findViewById(Resource.getId(this, "rv_union_pst_channels"));
        btnClose = findViewById(Resource.getId(this, "btn_union_pst_close"));
        btnClose.setOnClickListener(this);

        pstChannelsAdapter = new PstChannelsAdapter(this, new BiConsumer<View, ItemData<PstResult.PstChannel>>() {
            @Override
            public void accept(View view, ItemData<PstResult.PstChannel> data) throws Throwable {
                long nowTime = System.currentTimeMillis();
                // The first tap always passes, because lastPressTime starts at 0.
                if ((nowTime - lastPressTime) >= DOUBLE_PRESS_INTERVAL) {
                    //按下次数正常，进行相关操作

                    if (data != null && data.data != null) {
                        Log.d(TAG, "click position = "+ data.position);
                        getDetails(data.data);
                    } else {
                        doPurchaseFailureCallback(-1, "itemData or itemData.data is null,please try it again.");
                    }
                } else {
                    //双击操作，什么也不干
                    Log.d(TAG, "double click");
                }
                lastPressTime = nowTime;
            }
        });
        rvList.setAdapter(pstChannelsAdapter);

        // Passes 3 to ItemOffsetDecoration in portrait and 2 in landscape.
        int lineSize = 3;
        if (Screen.isScreenLandscape(this)) {
            lineSize = 2;
        }
        rvList.addItemDecoration(new ItemOffsetDecoration(this, lineSize));
    }

    private void resetUnionPResult(Context context) {
        unionPResult = null;
        try {
            Cache.getInstance().getFileCache(context).remove("unionPResult");
        } catch (Exception e) {
            Log.i(TAG, "Catch Cache remove Exception");
        }
    }

    /**
     * Returns true when the field is set; otherwise it parses the cached JSON into the field, and
     * returns false when the cache entry is empty or the read or parse throws.
     */
    private boolean hasUnionPResult(Context context) {
        if (unionPResult == null) {
            try {
                String fileJson = Cache.getInstance().getFileCache(context).readString("unionPResult", "");
                if (!TextUtils.isEmpty(fileJson)) {
                    Gson gson = new Gson();
                    unionPResult = gson.fromJson(fileJson, UnionPay.class);
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when there is no order, and a failed write is only logged.
     */
    private void saveUnionPResult(Context context) {
        if (unionPResult != null) {
            try {
                Gson gson = new Gson();
                String gsonString = gson.toJson(unionPResult);
                Cache.getInstance().getFileCache(context).writeString("unionPResult", gsonString);
            } catch (Exception e) {
                Log.i(TAG, "Catch Cache writeString Exception");
            }
        }
    }

    //---------------- 上报日志 start ----
    private void uploadLog(final String eventKey, final HashMap<String, Object> keyValue) {
        try {
            SDKTrackManager.getInstance().trackParamOnlyLog(getApplicationContext(), eventKey, keyValue);
        } catch (Exception e) {
            Log.e(TAG, "uploadLog:" + e.getMessage());
        }
    }

    //---------------- 上报日志 end ----

}
