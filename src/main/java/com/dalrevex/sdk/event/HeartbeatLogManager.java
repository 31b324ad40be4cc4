/*
 * Runs a once-per-second heartbeat on the main looper for an installed app. Every fifth tick it
 * packs device, role, network-diagnosis and recorded touch data into a log and uploads it. The
 * tick count is saved in the file cache after each tick, and the loop stops for good at 180 ticks,
 * about three minutes of foreground time in total. Activity callbacks pause the loop when the app
 * goes to the background. On resume they reschedule it with whatever is left of the interrupted
 * one-second cycle. All counters are static and shared through the single instance from
 * getInstance.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionConstants;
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

import java.util.ArrayList;
import java.util.List;

public class HeartbeatLogManager {

    /**
     * Gates onResume and onStop under the separate keys "resume" and "pause".
     */
    protected final ClickLocker locker = new ClickLocker(500L);
    /**
     * Tick period in milliseconds. An upload happens once every 5 ticks.
     */
    private static final int heartbeatCycleTime = 1 * 1000;
    private static final int maxRetryTimes = 2;
    private static final LogUtils utils = new LogUtils();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HeartbeatLogManager INSTANCE = null;
    private static int heartbeatRetryTimes = 0;
    /**
     * Time in milliseconds at which the next tick was last scheduled.
     */
    private static long currentTime = 0;
    /**
     * Time already spent in the current cycle before a pause. onResume subtracts it from the
     * cycle.
     */
    private static long elapsedTime = 0;
    /**
     * Count of ticks run, restored from the file cache. At 180 the loop stops and touch recording
     * ends.
     */
    private static int heartbeatRunTimes = 0;
    private Handler mHandler;
    private Runnable runnable;
    /**
     * Touch events as [action, x, y, downTime] lists. They build up between uploads and are
     * trimmed from the front once packed.
     */
    private static List<List<Number>> actionList = new ArrayList<>();
    private boolean beginHeartbeat = false;
    private boolean heartbeatStop = false;

    private HeartbeatLogManager() {
    }

    /**
     * Builds one heartbeat record from device queries, the current login user, the role kept by
     * LogManager and any stored network-diagnosis results.
     */
    private HeartbeatLogValue generateHeartbeatData(Context context) {

        HeartbeatLogValue value = new HeartbeatLogValue(context);
        value.setAdjustId(MetaData.getInstance(context).getValue("ADJUST_TOKEN"));
        value.setTimezone(Device.getTimeZone());
        value.setAppVersionCode(Device.get(Device.Info.VERSION_CODE));
        value.setPackageName(context.getPackageName());
        value.setReal_ratio(Device.get(Device.Info.PHONE_RESOLUTION));
        value.setView_ratio(Device.getVisibleResolution(context));
        value.setMANUFACTURER(Device.get(Device.Info.MANUFACTURER));
        value.setPhone_brand(Device.get(Device.Info.PHONE_BRAND));
        value.setNet_type(Device.getNetworkType(context));
        value.setNet_op(Device.get(Device.Info.SIM_OPERATOR_NAME));

        value.setCpu_model(Device.get(Device.Info.CPU_NAME));
        value.setCpu_core(Device.get(Device.Info.CPU_CORE));
        value.setCpu_hz(Device.get(Device.Info.CPU_HZ));
        value.setRam(Device.get(Device.Info.RAM));
        value.setIs_harmony(Device.get(Device.Info.IS_HARMONY));
        value.setReg_type(AuthManager.currentLoginUser(context).getSourceType());
        // When no role is set, the text fields fall back to "" and the levels to 0.
        value.setServerId(LogManager.getInstance().getRole() == null ? "" : LogManager.getInstance().getRole().getServerId());
        value.setServerName(LogManager.getInstance().getRole() == null ? "" : LogManager.getInstance().getRole().getServerName());
        value.setRoleId(LogManager.getInstance().getRole() == null ? "" : LogManager.getInstance().getRole().getRoleId());
        value.setRoleName(LogManager.getInstance().getRole() == null ? "" : LogManager.getInstance().getRole().getRoleName());
        value.setR_level(LogManager.getInstance().getRole() == null ? 0 : LogManager.getInstance().getRole().getRoleLevel());
        value.setVip_level(LogManager.getInstance().getRole() == null ? 0 : LogManager.getInstance().getRole().getVipLevel());
        value.setLast_open_phone_ts(Device.get(Device.Info.LAST_OPEN_PHONE_TIME));

        value.setBattery(Device.getBattery(context));
        value.setSys_free_ram(Device.getAvailMemory(context));
        value.setApp_use_ram(Device.getAppUseRam(context));

        value.setEnv(MetaData.getInstance(context).getValue("UNION_ENV"));

        // Each diagnosis result is attached only when NetDiagStorage has one stored under its key.
        final PingDiagResult pingDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.PING_DIAG_RESULT_KEY, PingDiagResult.class);
        if (pingDiagResult != null){
            value.setPing(pingDiagResult);
        }

        final TcpDiagResult tcpDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.TCP_DIAG_RESULT_KEY, TcpDiagResult.class);
        if (tcpDiagResult != null){
            value.setTcp(tcpDiagResult);
        }

        final HttpDiagResult httpDiagResult = NetDiagStorage.getInstance(context).getNetDiagResult(NetDiagStorage.HTTP_DIAG_RESULT_KEY, HttpDiagResult.class);
        if (httpDiagResult != null){
            value.setHttp(httpDiagResult);
        }

        // The shared touch list is attached here. The tick then removes that many entries after
        // building the request body.
        value.setActionList(actionList);
        return value;
    }

    public static HeartbeatLogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HeartbeatLogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HeartbeatLogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Adds the time since the last scheduling to elapsedTime and stores the total under
     * "test_time". It does nothing if the loop was never started.
     */
    public void onDestroy(Activity activity) {
        if (mHandler == null) return;
        if (runnable == null) return;
        elapsedTime += System.currentTimeMillis() - currentTime;
        Cache.getInstance().getFileCache(activity).writeLong("test_time", elapsedTime);
        Logger.print("onDestroy:", "elapsedTime", elapsedTime);
    }

    /**
     * Resumes only if the heartbeat was started, was paused by onStop and the app is in the
     * foreground.
     */
    public void onResume(Activity activity) {

        if (!beginHeartbeat) return;
        if (!locker.allowClick("resume")) return;
        if (!heartbeatStop) return;
        if (LifecycleCallback.CREATE.appIsBackground()) return;

        // Uses the rest of the interrupted cycle. If 400 ms had passed, the next tick comes after
        // 600 ms. If 1500 ms had passed, the delay clamps to 0.
        long resumeDiff = heartbeatCycleTime - elapsedTime;
        if (resumeDiff < 0) resumeDiff = 0;
        runHeartbeatHandler(activity, resumeDiff);

    }

    /**
     * Pauses only when the app has really gone to the background, then stores how far into the
     * cycle it was.
     */
    public void onStop(Activity activity) {

        if (!LifecycleCallback.CREATE.appIsBackground()) return;
        if (mHandler == null) return;
        if (runnable == null) return;
        if (!locker.allowClick("pause")) return;

        Logger.print("onStop:", "hb");
        mHandler.removeCallbacks(runnable);
        heartbeatStop = true;
        elapsedTime += System.currentTimeMillis() - currentTime;
    }

    /**
     * Replaces any pending tick with a new handler and runnable, so only one tick chain runs at a
     * time.
     */
    public void runHeartbeatHandler(final Context context, long delayTime) {
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }

        try {
            mHandler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The count is saved before any upload, so a process restart keeps its
                    // progress toward the 180 cap.
                    heartbeatRunTimes++;
                    Cache.getInstance().getFileCache(context).writeInt(UnionConstants.CACHE_KEY_HEARTBEAT_RUN_TIMES, heartbeatRunTimes);
                    Logger.print("runHeartbeatHandler:", heartbeatRunTimes, heartbeatRunTimes % 5);
                    Logger.print("startHeartbeat:", 5 - heartbeatRunTimes % 5);
                    // Ticks 5, 10, … 180 upload, which makes 36 uploads from a count of 0. A
                    // restored count of -1 becomes 0 on the first tick and uploads at once.
                    if (heartbeatRunTimes % 5 == 0) {
                        Logger.print("执行上传:");
                        final HeartbeatLogValue heartbeatLogValue = generateHeartbeatData(context);
                        final String requestBody = utils.generateLogEntityList("heart_beat_log_after_install", heartbeatLogValue);

                        // Drop the touch events that were just packed into the log
                        if (heartbeatLogValue.getActionList() != null && !heartbeatLogValue.getActionList().isEmpty()) {
                            // Removes from the front as many touch entries as the packed list
                            // holds, so events recorded later stay for the next upload.
                            if (heartbeatLogValue.getActionList().size() == 1) {
                                actionList.remove(0);
                            } else {
                                actionList.subList(0, heartbeatLogValue.getActionList().size()).clear();
                            }
                        }

                        final UploadLogs uploadLogs = new UploadLogs(requestBody);

                        UnionHttpApi.uploadLogs(context, uploadLogs, new DispatcherSuccess<String>() {
                            @Override
                            public void onSuccess(String msg, String data) {
                                Logger.print(
                                        "uploadHeartbeatLogs",
                                        "onSuccess: " + data + " -- " + data
                                );
                            }
                        }, new TypeToken<Resp<String>>() {
                        });
                    }

                    // The 180th tick has already uploaded above, and then the loop ends instead of
                    // rescheduling.
                    if (heartbeatRunTimes >= 180) {
                        stopHeartbeat();
                    } else {
                        mHandler.postDelayed(this, heartbeatCycleTime);
                        // Resets the cycle start and the paused-time total for the next tick.
                        currentTime = System.currentTimeMillis();
                        elapsedTime = 0;
                    }
                }
            };
            // The first tick waits delayTime. The timestamp is taken right after posting, and the
            // loop counts as running again.
            mHandler.postDelayed(runnable, delayTime);
            currentTime = System.currentTimeMillis();
            heartbeatStop = false;
        } catch (Exception e) {
            // If setup fails, it retries at once with no delay, up to 2 extra times. After that it
            // logs the error and resets the retry count.
            if (heartbeatRetryTimes < maxRetryTimes) {
                heartbeatRetryTimes += 1;
                Logger.print("runHeartbeatHandler to bo retry:", heartbeatRetryTimes);
                runHeartbeatHandler(context, 0);
            } else {
                heartbeatRetryTimes = 0;
                Logger.print("runHeartbeatHandler error:", e);
            }
        }
    }

    /**
     * Records one touch for the next upload. It stops recording once the loop has reached its cap.
     */
    public void saveMotionEvent(int action, float x, float y, long downTime) {
        if (heartbeatRunTimes >= 180) {
            return;
        }
        List<Number> data = new ArrayList<>();
        data.add(action);
        data.add(x);
        data.add(y);
        data.add(downTime);
        Logger.print("dispatchTouchEvent:", "action", action, "x", x, "y", y);
        actionList.add(data);
    }

    /**
     * A negative restored count starts the first tick at once, and any other count waits one full
     * cycle.
     */
    public void startHeartbeat(Context context) {
        beginHeartbeat = true;
        runHeartbeatHandler(context, heartbeatRunTimes < 0 ? 0 : heartbeatCycleTime);
    }

    /**
     * Does nothing if a loop is already running. Otherwise it reloads the saved tick count and
     * starts only while that count is below 180.
     */
    public void startOrSkipUploadHeartbeatLogs(Context context) {
        Logger.print("HeartbeatLogManager - startOrSkipUploadHeartbeatLogs");
        if (mHandler != null && runnable != null && beginHeartbeat) {
            return;
        }

        heartbeatRunTimes = Cache.getInstance().getFileCache(context).readInt(UnionConstants.CACHE_KEY_HEARTBEAT_RUN_TIMES);

        if (heartbeatRunTimes >= 180) {
            return;
        }
        Logger.print("HeartbeatLogManager - to startHeartbeat");
        startHeartbeat(context);
    }

    /**
     * Cancels the pending tick and clears beginHeartbeat, so onResume cannot restart it. It does
     * nothing if the loop was never set up.
     */
    public void stopHeartbeat() {
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
            beginHeartbeat = false;
        }
    }

}
