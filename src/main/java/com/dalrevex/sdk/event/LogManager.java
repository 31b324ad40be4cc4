/*
 * Sends the SDK's logs to the server along three paths. One-off events flow from sdkLog through
 * LogUtils.generateLogEntityList and uploadLogs to UnionHttpApi.uploadLogs. The heartbeat is a
 * self-rescheduling Runnable on a main-looper Handler: loginStartUploadHbLogs starts it, onStop
 * pauses it when the app is backgrounded, onResume restarts it with the unspent part of the
 * 60-second cycle, and stopHeartbeat ends it. Each tick builds its payload from the role given to
 * setRole. Install and install-update events are sent 3 seconds after the call on a background
 * executor; a persisted flag stops repeats and static counters bound retries.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadLogs;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 上传管理
 */

public class LogManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LogManager INSTANCE;

    /**
     * onResume and onStop act only when allowClick returns true for their own key, "resume" or
     * "pause". The limit given to the locker is 500.
     */
    protected final ClickLocker locker = new ClickLocker(500);
    /**
     * Used as a postDelayed delay, so it is in milliseconds. onResume subtracts elapsedTime from
     * it to get the remaining wait.
     */
    private static final int heartbeatCycleTime = 60 * 1000;// 这里表示60秒
    /**
     * Shared bound for all three retry counters; each counter is compared with < before another
     * attempt.
     */
    private static final int maxRetryTimes = 2;
    /**
     * Attempts of uploadInstalls; updateUploadInstalls counts its own in updateRetryTimes. Only
     * ever incremented. With maxRetryTimes 2, an attempt made at count 1 may retry, but one made
     * at count 2 may not.
     */
    private static int curRetryTimes = 0;
    /**
     * Static and never reset, so install-update retries are bounded per process, not per call.
     */
    private static int updateRetryTimes = 0;
    /**
     * Counts immediate re-entries of uploadHbLogs after an exception while scheduling. It is reset
     * to 0 only once the bound is reached.
     */
    private static int heartbeatRetryTimes = 0;
    /**
     * Wall-clock ms when the heartbeat was last scheduled or last fired. onStop measures the
     * running time of the current cycle from it.
     */
    private static long currentTime = 0;
    /**
     * Milliseconds of the current cycle already run before pauses. Example: a send fires at t=0
     * and a pause comes at t=20 s, giving 20000, so onResume waits 60000-20000=40000 ms. A second
     * pause 10 s after resuming makes it 30000. It resets to 0 each time the heartbeat fires.
     */
    private static long elapsedTime = 0;
    private static final LogUtils utils = new LogUtils();
    /**
     * True from loginStartUploadHbLogs until stopHeartbeat removes a pending run. onResume only
     * restarts the loop while it is set.
     */
    private boolean beginHeartbeat = false;
    /**
     * Set by onStop when it removes the pending run, and cleared when uploadHbLogs schedules
     * again. onResume restarts only a loop that onStop paused.
     */
    private boolean heartbeatStop = false;
    /**
     * Replaced on every uploadHbLogs call and never cleared by stopHeartbeat, so a non-null
     * handler and runnable do not by themselves mean the loop is running.
     */
    private Handler mHandler;
    private Runnable runnable;
    /**
     * Read by generateHeartbeatData on each tick; null sends empty strings and levels of 0.
     */
    private UnionRole role;

    public static LogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogManager();
                }
            }
        }
        return INSTANCE;
    }

    private LogManager() {
    }

    /**
     * 设置当前角色
     */
    public void setRole(UnionRole role) {
        this.role = role;
    }

    public void cleanRole() {
        this.role = null;
    }

    /**
     * Later heartbeats carry empty role fields. The loop is only started here if it is not already
     * running.
     */
    public void cleanRoleAndStartSkipHb(Context context) {
        Logger.print("LogManager - cleanRoleAndStartSkipHb");
        cleanRole();
        startOrSkipUploadHbLogs(context);
    }

    /**
     * 获取当前角色
     */
    public UnionRole getRole() {
        return this.role;
    }

    /**
     * 登录成功初始化数据
     */
    public void loginStartUploadHbLogs(Context context) {
        // Set before uploadHbLogs, so it stays true even when uploadHbLogs returns early for a
        // missing token. Delay 0 posts the first send at once to the main looper.
        beginHeartbeat = true;
        uploadHbLogs(context, 0);
    }

    public void startOrSkipUploadHbLogs(Context context) {
        Logger.print("LogManager - startOrSkipUploadHbLogs");
        // Starts the loop when the handler, the runnable or beginHeartbeat is missing. After
        // stopHeartbeat the handler and runnable still exist but beginHeartbeat is false, so the
        // loop restarts.
        if (!(mHandler != null && runnable != null && beginHeartbeat)) {
            loginStartUploadHbLogs(context);
        }
    }

    /**
     * 输入所有日志数据上传,业务逻辑修改游戏信息记录后的入口通用方法
     */
    public void uploadLogs(Context context, String logs) {
        // The empty success handler means the caller gets no result back.
        uploadLogs(context, logs, new DispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String data) {
            }
        });
    }

    /**
     * 传入日志上传服务器 带返回用于上传安装事件成功重置的接口
     */
    public void uploadLogs(Context context, String logs, Dispatcher<String> iDispatcher) {
        // TextUtils.isEmpty also catches null. The log is dropped and iDispatcher is never called,
        // so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(logs)) {
            Log.e("Union", "LogFactory Exception");
            return;
        }
        UnionHttpApi.uploadLogs(context, new UploadLogs(logs), iDispatcher, new TypeToken<Resp<String>>() {
        });
    }

    public void sdkLog(Context context, @EventKey String key) {
        // Sends the event with no extra data; the capacity of 1 only sizes the empty map.
        HashMap<String, Object> dataMap = new HashMap<>(1);
        sdkLog(context, key, dataMap);
    }

    public void sdkLog(Context context, @EventKey String key, HashMap<String, Object> dataMap) {
        // A fresh LogValue is built from the context for every event; none is reused between
        // calls.
        LogValue value = new LogValue(context);
        String logData = utils.generateLogEntityList(key, value, dataMap);
        uploadLogs(context, logData);
    }

    public void sdkLog(Context context, @EventKey String key, HashMap<String, Object> dataMap, Dispatcher<String> iDispatcher) {
        LogValue value = new LogValue(context);
        String logData = utils.generateLogEntityList(key, value, dataMap);
        uploadLogs(context, logData, iDispatcher);
    }

    /*******************       上传心跳数据↓       *****************************/

    /**
     * 开启心跳线程
     */
    public void uploadHbLogs(Context context, long delayTime) {
        //正常情况下 heartbeatCycleTime 时间一次心跳
        if (mHandler != null && runnable != null) {
            // Removing the previous runnable first stops an old loop from running beside the new
            // one when this is called again.
            mHandler.removeCallbacks(runnable);
        }
        // Without an access token nothing is scheduled. Because the old runnable was already
        // removed, this also ends a running loop.
        if (!AuthManager.accessTokenIsExist(context)) {
            return;
        }
        try {
            mHandler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {

                    // The payload is rebuilt on every tick, so role and device changes show up in
                    // the next send.
                    UnionHttpApi.uploadHeartbeatLogs(context, new UploadLogs(generateHeartbeatData(context)), new DispatcherSuccess<String>() {
                        @Override
                        public void onSuccess(String msg, String data) {
                            Log.v("TAG", "onSuccess: " + data + " -- " + data);
                        }
                    }, new TypeToken<Resp<String>>() {
                    });
                    // Rescheduling right after issuing the upload keeps the 60 s rhythm whether or
                    // not the upload succeeds.
                    mHandler.postDelayed(this, heartbeatCycleTime);
                    currentTime = System.currentTimeMillis();
                    elapsedTime = 0;
                }
            };
            mHandler.postDelayed(runnable, delayTime);
            // Starting the clock here means a later onStop adds only the time since this call to
            // elapsedTime, keeping the part counted before.
            currentTime = System.currentTimeMillis();
            heartbeatStop = false;
        } catch (Exception e) {
            Log.e("TAG", "Upload heartbeat log error: " + e);
            // Retries at once with delay 0. With maxRetryTimes 2 that allows up to three tries,
            // after which the counter resets for the next failure.
            if (heartbeatRetryTimes < maxRetryTimes) {
                heartbeatRetryTimes++;
                Log.e("TAG", "to bo retry:" + heartbeatRetryTimes);
                uploadHbLogs(context, 0);
            } else {
                heartbeatRetryTimes = 0;
                Log.e("TAG", "Upload heartbeat log error: " + e);
            }
        }
    }

    /**
     * 停止发送心跳
     */
    public void stopHeartbeat() {
        // The role is cleared even when no loop exists. beginHeartbeat is reset only when there
        // was a pending runnable to remove.
        cleanRole();
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
            beginHeartbeat = false;
        }
    }

    /**
     * 生成心跳数据
     */
    private String generateHeartbeatData(Context context) {
        HeartbeatLogValue value = new HeartbeatLogValue(context);
        value.setAdjustId(MetaData.getInstance(context).getValue("ADJUST_TOKEN"));
        value.setTimezone(Device.getTimeZone());//时区
        value.setAppVersionCode(Device.get(Device.Info.VERSION_CODE));
        value.setPackageName(context.getPackageName());//包名

        //ui
        value.setReal_ratio(Device.get(Device.Info.PHONE_RESOLUTION));//真实分辨率
        value.setView_ratio(Device.getVisibleResolution(context));//可见分辨率

        value.setMANUFACTURER(Device.get(Device.Info.MANUFACTURER));//设备生产商
        value.setPhone_brand(Device.get(Device.Info.PHONE_BRAND));//设备品牌
        value.setNet_type(Device.getNetworkType(context));//网络类型
        value.setNet_op(Device.get(Device.Info.SIM_OPERATOR_NAME));//网络运营商

        value.setCpu_model(Device.get(Device.Info.CPU_NAME));//cpu型号
        value.setCpu_core(Device.get(Device.Info.CPU_CORE));//cpu内核
        value.setCpu_hz(Device.get(Device.Info.CPU_HZ));//cpu频率

        value.setRam(Device.get(Device.Info.RAM));//RAM

        value.setIs_harmony(Device.get(Device.Info.IS_HARMONY));

        // Role-dependent fields fall back to "" and 0 when no role is set, e.g. after cleanRole.
        value.setReg_type(AuthManager.currentLoginUser(context).getSourceType());
        value.setServerId((role == null) ? "" : role.getServerId());
        value.setServerName((role == null) ? "" : role.getServerName());
        value.setRoleId((role == null) ? "" : role.getRoleId());
        value.setRoleName((role == null) ? "" : role.getRoleName());
        value.setR_level((role == null) ? 0 : role.getRoleLevel());
        value.setVip_level((role == null) ? 0 : role.getVipLevel());

        //最后一次启动的时间戳
        value.setLast_open_phone_ts(Device.get(Device.Info.LAST_OPEN_PHONE_TIME));
        //当前电池电量
        value.setBattery(Device.getBattery(context));
        //系统可用RAM
        value.setSys_free_ram(Device.getAvailMemory(context));
        //应用使用RAM
        value.setApp_use_ram(Device.getAppUseRam(context));

        // 环境信息
        value.setEnv(MetaData.getInstance(context).getValue("UNION_ENV"));

        //网络诊断结果上报
        // Only results found in storage are attached. Absent ones stay null and are left out of
        // the JSON.
        PingDiagResult pingDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.PING_DIAG_RESULT_KEY, PingDiagResult.class);
        if (pingDiagResult != null) {
            value.setPing(pingDiagResult);
        }
        TcpDiagResult tcpDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.TCP_DIAG_RESULT_KEY, TcpDiagResult.class);
        if (tcpDiagResult != null) {
            value.setTcp(tcpDiagResult);
        }
        HttpDiagResult httpDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.HTTP_DIAG_RESULT_KEY, HttpDiagResult.class);
        if (httpDiagResult != null) {
            value.setHttp(httpDiagResult);
        }

        // Wraps the object in a one-element JSON array, so the string sent has the form [{...}].
        JsonObject jsonObject = new Gson().toJsonTree(value).getAsJsonObject();//传给服务器
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        return jsonArray.toString();
    }

    public void uploadInstalls(Context context, LogValue value) {
        // The 3000 ms wait comes before the flag check. The work then runs on the Bolts background
        // executor, not the caller's thread.
        Task.delay(3000)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // The INSTALL flag is written only on success. Once it is true, every
                        // later call does nothing after its delay.
                        if (!Cache.getInstance().getFileCache(context).readBoolean(EventKey.INSTALL)) {
                            // Incremented before the request, so the checks in onError and
                            // onFailure see this attempt as already counted.
                            curRetryTimes++;
                            String logData = utils.generateLogEntityList(EventKey.INSTALL, value);
                            Logger.print("LogManager - then", logData);
                            UnionHttpApi.uploadLogs(context,
                                    new UploadLogs(logData), true,
                                    new DispatcherCallback<String>() {
                                        @Override
                                        public void onError(Exception e) {
                                            if (curRetryTimes < maxRetryTimes) {
                                                // A retry goes through the full 3000 ms delay again
                                                // and bumps the counter.
                                                uploadInstalls(context, value);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errCode, String msg) {
                                            if (curRetryTimes < maxRetryTimes) {
                                                uploadInstalls(context, value);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String msg, String data) {
                                            // Once this flag is stored, later calls skip the
                                            // install upload.
                                            Cache.getInstance().getFileCache(context).writeBoolean(EventKey.INSTALL, true);
                                        }

                                    }, new TypeToken<Resp<String>>() {
                                    });
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    public void updateUploadInstalls(Context context, LogValue value) {
        Task.delay(3000)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // Same flow as uploadInstalls, but it uses the INSTALL_UPDATE flag and its
                        // own counter, and sends false instead of true to uploadLogs.
                        if (!Cache.getInstance().getFileCache(context).readBoolean(EventKey.INSTALL_UPDATE)) {
                            updateRetryTimes++;
                            String logData = utils.generateLogEntityList(EventKey.INSTALL_UPDATE, value);
                            Logger.print("LogManager - then", logData);
                            UnionHttpApi.uploadLogs(context,
                                    new UploadLogs(logData), false,
                                    new DispatcherCallback<String>() {
                                        @Override
                                        public void onError(Exception e) {
                                            if (updateRetryTimes < maxRetryTimes) {
                                                updateUploadInstalls(context, value);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errCode, String msg) {
                                            if (updateRetryTimes < maxRetryTimes) {
                                                updateUploadInstalls(context, value);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String msg, String data) {
                                            // Stores the INSTALL_UPDATE flag, so later calls skip
                                            // this event after their delay.
                                            Cache.getInstance().getFileCache(context).writeBoolean(EventKey.INSTALL_UPDATE, true);
                                        }

                                    }, new TypeToken<Resp<String>>() {
                                    });
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 当activity onResume时候 应该继续心跳
     */
    public void onResume(Activity activity) {
        // Acts only after the heartbeat has begun and when the locker lets the "resume" key
        // through.
        if (beginHeartbeat && locker.allowClick("resume")) {
            // Restarts only a loop that onStop paused, and only while LifecycleCallback reports
            // the app as not in the background.
            if (heartbeatStop && !LifecycleCallback.CREATE.appIsBackground()) {
                long nextSendTime = heartbeatCycleTime - elapsedTime;
                // elapsedTime can exceed the cycle, e.g. after two onStop calls without a resume
                // in between. The clamp then sends at once instead of passing a negative delay.
                if (nextSendTime < 0) {
                    nextSendTime = 0;
                }
                uploadHbLogs(activity, nextSendTime);
            }
        }
    }

    /**
     * 当activity 进入后台时 应该暂停心跳
     */
    public void onStop(Activity activity) {
        // Pauses only when LifecycleCallback reports the app in the background and a loop has been
        // created.
        if (LifecycleCallback.CREATE.appIsBackground() && mHandler != null && runnable != null) {
            if (locker.allowClick("pause")) {
                mHandler.removeCallbacks(runnable);
                heartbeatStop = true;
                // Adds this cycle's running time since currentTime, in milliseconds, so onResume
                // waits only for the rest.
                elapsedTime = elapsedTime + (System.currentTimeMillis() - currentTime);//毫秒
            }
        }
    }

    //上报事件类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventKey {
        String INSTALL_UPDATE = "gdpr_status_update";
        String INSTALL = "goat_install_log";
    }

}
