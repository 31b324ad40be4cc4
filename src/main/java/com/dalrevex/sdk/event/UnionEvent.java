/*
 * Polls a server for pre-report tasks, stores them locally and forwards them one at a time to
 * third-party trackers through SDKTrackManager. A main-looper Handler runs getPreReportTask on a
 * fixed delay. Each non-empty fetch is acknowledged with status 1, saved by
 * PreReportTaskRepository, and then the DB loop forwards one stored task per timer interval,
 * setting its reportState to 1. When that loop finds nothing left, the reported tasks are sent
 * with status 2 and deleted once that call succeeds. A second, counter-driven loop replays stored
 * state-0 tasks, and all state lives in static fields shared by every caller.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPreEventParams;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.event.bean.EventConfig;
import com.dalrevex.sdk.event.bean.PreReportTask;
import com.dalrevex.sdk.event.countdowntimer.CountDownTimerSupport;
import com.dalrevex.sdk.event.countdowntimer.OnCountDownTimerListener;
import com.dalrevex.sdk.event.storage.EventConfigStorage;
import com.dalrevex.sdk.event.storage.PreReportTaskEntity;
import com.dalrevex.sdk.event.storage.PreReportTaskRepository;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.PreReportRequest;
import com.dalrevex.sdk.http.request.TaskStatusRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * @desc 轮询接口，判断是否需要发送给第三方
 */
public class UnionEvent {
    public static final String TAG = "plugin-event";
    /**
     * 1-based position of the entry doHistReport is handling in its current list;
     * toFindAllAndReportThird resets it to 0 before a replay, and each pass increments it before
     * use.
     */
    private static int histNum = 0;
    /**
     * Re-runs doDBReport after each interval. It is built with the interval of the pass that
     * creates it, and later passes only reset it, so stopDBTimer nulls it to let a new interval
     * take effect.
     */
    private static CountDownTimerSupport mDBTimer;
    /**
     * Re-runs doHistReport after each interval; it is created lazily and dropped by stopHistTimer
     * in the same way as mDBTimer.
     */
    private static CountDownTimerSupport mHistTimer;


    /**
     * On a Bolts background thread, reads the repository's pre-report list. When entries exist, it
     * arms the timer, forwards only the first entry, sets its reportState to 1 and writes it back;
     * the timer's onFinish repeats the pass, so one entry goes out per interval. When the list is
     * empty the timer is not restarted, which ends the loop, and every reported task is passed to
     * updateTaskStatus with status 2.
     */
    private static void doDBReport(final Context context, final long interval) {
        try {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    //固定状态查询
                    //上报第三方
                    //更新本地状态
                    PreReportTaskRepository.getInstance(context).getPreReportTaskList(new DispatcherSuccess<List<PreReportTaskEntity>>() {
                        @Override
                        public void onSuccess(String message, List<PreReportTaskEntity> taskEntityList) {
                            if (taskEntityList != null && taskEntityList.size() > 0) {
                                Log.d(TAG, "doDBReport - start timer");
                                if (mDBTimer == null) {
                                    mDBTimer = new CountDownTimerSupport(interval, interval);
                                    //设置监听器
                                    mDBTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            Log.d(TAG, "doDBReport - OnFinish");
                                            doDBReport(context, interval);
                                        }

                                        @Override
                                        public void onCancel() {
                                            Log.d(TAG, "doDBReport - OnCancel");
                                        }
                                    });
                                } else {
                                    mDBTimer.reset();
                                }
                                // The timer is armed before the report below, so the next pass is
                                // already scheduled even if forwarding this entry throws.
                                mDBTimer.start();
                                //待第三方上报
                                PreReportTaskEntity taskEntity = taskEntityList.get(0);

                                // A null or empty taskId or eventName becomes "", and missing
                                // tracker payloads become empty JsonObjects, so only eventType is
                                // passed through as stored.
                                UnionPreEventParams params = new UnionPreEventParams(
                                        !TextUtils.isEmpty(taskEntity.taskId) ? taskEntity.taskId : "",
                                        taskEntity.eventType,
                                        !TextUtils.isEmpty(taskEntity.eventName) ? taskEntity.eventName : "",
                                        taskEntity.appsflyer != null ? taskEntity.appsflyer : new JsonObject(),
                                        taskEntity.facebook != null ? taskEntity.facebook : new JsonObject(),
                                        taskEntity.firebase != null ? taskEntity.firebase : new JsonObject());
                                SDKTrackManager.getInstance().trackThirdParamOnlyLog(context, params);
                                Log.d(TAG, "doDBReport - upload third taskId : " + taskEntity.taskId);
                                //修改数据库状态
                                taskEntity.reportState = 1;
                                // The in-memory entity is changed as well as the stored row; only
                                // this single entity is written back on each pass.
                                PreReportTaskRepository.getInstance(context).updatePreReportTaskList(Collections.singletonList(taskEntity));
                                Log.d(TAG, "doDBReport - db change state : " + taskEntity.reportState);
                            } else {
                                //DB检查全部state=1的数据
                                Log.d(TAG, "doDBReport - no DB pre report reportTask");
                                PreReportTaskRepository.getInstance(context).getAllReportedTaskList(new DispatcherSuccess<List<PreReportTaskEntity>>() {
                                    @Override
                                    public void onSuccess(String message, List<PreReportTaskEntity> reportTaskList) {
                                        Log.d(TAG, "doDBReport - updateTaskStatus");
                                        // Status 2 deletes these tasks locally after the server
                                        // call succeeds, so a failed call leaves them stored for a
                                        // later pass.
                                        updateTaskStatus(context, PreReportTaskRepository.getInstance(context).taskEntityListToTaskList(reportTaskList), 2);
                                    }
                                });
                            }
                        }
                    });
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "doDBReport error");
        }
    }

    /**
     * 拉取预上报任务，并以状态1回传服务器
     */
    public static void getPreReportTask(final Context context, PreReportRequest preReportRequest) {
        // Nothing is fetched without a stored EventConfig, although the config is not read further
        // here. A non-empty result is acknowledged with status 1, and the success path of that
        // call stores the tasks and restarts the DB loop.
        try {
            //获取全局配置 及一些必要参数
            EventConfig eventConfig = EventConfigStorage.getCfg(context);
            if (eventConfig == null) {
                Log.e(TAG, "eventConfig is null");
                return;
            }

            UnionHttpApi.getPreReportTask(context, preReportRequest, new DispatcherCallback<List<PreReportTask>>() {
                @Override
                public void onSuccess(String message, List<PreReportTask> taskList) {
                    if (taskList != null && taskList.size() > 0) {

                        // The tasks are not stored yet; updateTaskStatus stores them only after
                        // the status-1 request succeeds, so a failed acknowledgement drops this
                        // batch locally.
                        updateTaskStatus(context, taskList, 1);

                    } else {
                        Log.d(TAG, "no pre report reportTask");

                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    Log.e(TAG, "getPreReportTask onFailure");
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "getPreReportTask onError");
                }
            }, new TypeToken<Resp<List<PreReportTask>>>() {
            });
        } catch (Exception e) {
            Log.e(TAG, "updateTaskStatus error");
        }
    }

    //预上报任务列表
    public static void getPreReportTaskList(final Context context) {
        try {
            //获取全局配置 及一些必要参数
            EventConfig eventConfig = EventConfigStorage.getCfg(context);
            if (eventConfig == null) {
                Log.e(TAG, "getPreReportTaskList - eventConfig is null");
                return;
            }

            // Both timers are stopped and dropped, so an older loop cannot keep firing beside the
            // new one and the new timer is built with the current interval. Stopping the hist
            // timer also halts a running toFindAllAndReportThird replay.
            stopHistTimer();
            stopDBTimer();
            // The configured interval is multiplied by 1000, e.g. 5 becomes 5000, and the long
            // cast drops any fraction left over, so 0.0025 gives 2.
            long runStepTime = (long) (eventConfig.interval * 1000);
            doDBReport(context, runStepTime);
        } catch (Exception e) {
            Log.e(TAG, "getPreReportTaskList - getPreReportTaskList error");
        }
    }

    //发送任务到服务器上
    public static void updateTaskStatus(final Context context, final List<PreReportTask> taskList, final int taskStatus) {
        // Sends the ids of taskList with the given status, and then acts locally according to that
        // status. Status 1 stores the tasks and restarts the DB loop through getPreReportTaskList,
        // status 2 deletes them, and any other value changes nothing locally. A null or empty list
        // returns without a request, and failures only log, leaving local data as it was.
        try {
            if (taskList == null || taskList.size() < 1) {
                Log.d(TAG, "taskList.size() < 1, no need to updateTaskStatus");
                return;
            }
            TaskStatusRequest taskStatusRequest = new TaskStatusRequest();
            List<String> ids = new ArrayList<>();
            for (PreReportTask task : taskList) {
                ids.add(task.taskId);
            }
            // Ids are sent as one JSON array string, e.g. tasks with ids a and b give ["a","b"].
            taskStatusRequest.taskIds = new JSONArray(ids).toString();
            taskStatusRequest.taskStatus = taskStatus;
            UnionHttpApi.updateTaskStatus(context, taskStatusRequest, new DispatcherCallback<JsonObject>() {
                @Override
                public void onSuccess(String message, JsonObject data) {
                    //根据所传参数更新状态
                    switch (taskStatus) {
                        // Status 1 is followed by storing the list and a full restart of the DB
                        // loop, which resets both timers; so every fetched batch restarts
                        // reporting from the repository's first entry.
                        case 1:
                            Log.d(TAG, "" + taskList.size());
                            PreReportTaskRepository.getInstance(context).addPreReportTaskList(taskList, new DispatcherSuccess<None>() {
                                @Override
                                public void onSuccess(String message, None data) {
                                    Log.d(TAG, "addPreReportTaskList onSuccess");
                                    //拉去数据库开启事件
                                    getPreReportTaskList(context);
                                }
                            });
                            break;
                        // Status 2 ends a task's life locally: once the server has it as status 2,
                        // the stored copy is removed.
                        case 2:
                            Log.d(TAG, "deletePreReportTaskList");
                            PreReportTaskRepository.getInstance(context).deletePreReportTaskList(taskList);
                            break;
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    Log.e(TAG, "updateTaskStatus onFailure");
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "updateTaskStatus onError");
                }
            }, new TypeToken<Resp<JsonObject>>() {
            });
        } catch (Exception e) {
            Log.e(TAG, "updateTaskStatus error");
        }
    }

    //初始化方法
    public static void init(Activity activity) {
        //初始化预上报配置信息
        EventConfigStorage.initCfg(activity);
    }

    /**
     * The poll Handler runs on the main looper. Its Runnable is set once a poll starts and is not
     * cleared anywhere in this class, so startPoll's guard allows a single poll loop for the life
     * of the class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable;
    /**
     * These ids are read on every poll run, so the three-argument startPoll changes the ids used
     * by an already running loop even when it starts no new one.
     */
    private static String serverId = "";
    private static String roleId = "";

    /**
     * Schedules getPreReportTask after firstDelayTime and then every delayTime, in milliseconds as
     * Handler.postDelayed takes them. It returns at once if a loop already exists, and it
     * schedules nothing while no access token exists, so a call made before a token is stored must
     * be repeated later.
     */
    public static void startPoll(final Context context, final long firstDelayTime, final long delayTime) {

        // The handler is created when its field is declared, so in practice runnable alone decides
        // whether a loop is already running.
        if (handler != null && runnable != null) {
            Logger.print("UnionEvent - startPoll", "handler is running");
            return;
        }

        if (AuthManager.accessTokenIsExist(context)) {

            try {
                handler = new Handler(Looper.getMainLooper());
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each run builds a new request from the current serverId and roleId
                        // fields.
                        getPreReportTask(context.getApplicationContext(), new PreReportRequest(serverId, roleId));
                        // Reposting from inside run keeps the loop going; the next run is
                        // scheduled right after the request is issued, not after it completes.
                        handler.postDelayed(this, delayTime);
                        Logger.print("UnionEvent - startPoll postDelayed delayTime",delayTime);
                    }
                };
                Logger.print("UnionEvent - startPoll postDelayed firstDelayTime",firstDelayTime);
                handler.postDelayed(runnable, firstDelayTime);
            } catch (Exception e) {
                Log.e("TAG", "Upload heartbeat log error: " + e);
            }

        }

    }

    /**
     * Acts only when an EventConfig is stored; otherwise neither the ids nor the poll change. The
     * ids are saved before the other overload's guard runs, so a second call with new ids updates
     * a running loop. The config's initPolling is used as the first delay and its polling as the
     * repeat delay.
     */
    public static void startPoll(Context context, String serverId, String roleId) {
        Logger.print("UnionEvent - startPoll", serverId, roleId);
        if (EventConfigStorage.getCfg(context) != null) {
            Logger.print("UnionEvent - startPoll getCfg!=null");
            UnionEvent.serverId = serverId;
            UnionEvent.roleId = roleId;
            startPoll(context, EventConfigStorage.getCfg(context).initPolling, EventConfigStorage.getCfg(context).polling);
        }



    }

    /**
     * Each pass increments histNum and handles the entry at histNum-1, forwarding it only if its
     * reportState is 0 and then setting it to 1 in memory and in the repository. Entries with any
     * other state are skipped but still use up an interval. Example with three entries: passes 1
     * to 3 handle indexes 0 to 2 and each re-arms the timer; pass 4 sees histNum 4 > 3, does not
     * re-arm, and sends all three with status 2, skipped ones included.
     */
    private static void doHistReport(final Context context, final List<PreReportTaskEntity> histTaskList, final long interval) {
        try {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // histNum is static, so two overlapping replays would share this counter;
                    // toFindAllAndReportThird resets it and stops the previous timer before
                    // starting a new replay.
                    histNum++;
                    //固定状态查询
                    //上报第三方
                    //更新本地状态
                    Log.d(TAG, "doHistReport - upload histNum : " + histNum);
                    // The pass that finds histNum one past the end falls to the else branch, which
                    // sends the status-2 update and ends the loop.
                    if (histNum <= histTaskList.size()) {
                        Log.d(TAG, "doHistReport - start timer");
                        if (mHistTimer == null) {
                            mHistTimer = new CountDownTimerSupport(interval, interval);
                            //设置监听器
                            mHistTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    Log.d(TAG, "doHistReport - OnFinish");
                                    doHistReport(context, histTaskList, interval);
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "doHistReport - OnCancel");
                                }
                            });
                        } else {
                            mHistTimer.reset();
                        }
                        mHistTimer.start();
                        //待第三方上报
                        PreReportTaskEntity task = histTaskList.get(histNum - 1);
                        // The state is read from the in-memory entity fetched when the replay
                        // started, which this loop itself sets to 1 after forwarding.
                        if (task.reportState == 0) {
                            //事件上报第三方
                            UnionPreEventParams params = new UnionPreEventParams(
                                    !TextUtils.isEmpty(task.taskId) ? task.taskId : "",
                                    task.eventType,
                                    !TextUtils.isEmpty(task.eventName) ? task.eventName : "",
                                    task.appsflyer != null ? task.appsflyer : new JsonObject(),
                                    task.facebook != null ? task.facebook : new JsonObject(),
                                    task.firebase != null ? task.firebase : new JsonObject());
                            SDKTrackManager.getInstance().trackThirdParamOnlyLog(context, params);
                            Log.d(TAG, "doHistReport - upload third taskId : " + task.taskId);
                            //修改数据库状态
                            List<PreReportTaskEntity> list = new ArrayList<>();
                            task.reportState = 1;
                            list.add(task);
                            PreReportTaskRepository.getInstance(context).updatePreReportTaskList(list);
                            Log.d(TAG, "doHistReport - db change state : " + task.reportState);
                        } else {
                            Log.d(TAG, "doHistReport - no pre report state task");
                        }
                    } else {
                        Log.d(TAG, "doHistReport - updateTaskStatus");
                        // The whole list goes out with status 2, including entries skipped above,
                        // and on success all of them are deleted locally.
                        updateTaskStatus(context, PreReportTaskRepository.getInstance(context).taskEntityListToTaskList(histTaskList), 2);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "doHistReport error");
        }
    }

    //续发 进行第三方上报
    public static void toFindAllAndReportThird(final Context context) {
        try {
            // Replays every stored task whose state is 0. An EventConfig must be stored, and an
            // empty result does nothing, not even a status-2 update. Because the counter is reset
            // and the previous timer dropped first, a second call restarts from the first entry of
            // a freshly fetched list.
            PreReportTaskRepository.getInstance(context).findAllByState(0, new DispatcherSuccess<List<PreReportTaskEntity>>() {
                //查询全部状态为0的
                @Override
                public void onSuccess(String message, final List<PreReportTaskEntity> histTaskList) {
                    //循环上报 发送成功后更新本地状态
                    if (histTaskList != null && histTaskList.size() > 0) {
                        //获取全局配置
                        EventConfig eventConfig = EventConfigStorage.getCfg(context);
                        if (eventConfig == null) {
                            Log.e(TAG, "getAllPreReportTaskList - eventConfig is null");
                            return;
                        }
                        histNum = 0;
                        stopHistTimer();
                        // Same scaling as the DB loop: the configured interval times 1000,
                        // truncated to a long.
                        long runStepTime = (long) (eventConfig.interval * 1000);
                        doHistReport(context, histTaskList, runStepTime);
                    } else {
                        //DB检查 无作为
                        Log.d(TAG, "getAllPreReportTaskList - no DB pre report reportTask");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getAllPreReportTaskList error");
        }
    }

    //找到全部发送给服务器
    public static void sendAllToServerByStateIsReportThird(final Context context) {
        try {
            // Sends every stored task in state 1 with status 2, and on success updateTaskStatus
            // deletes them locally; no timer is started or stopped here.
            PreReportTaskRepository.getInstance(context).findAllByState(1, new DispatcherSuccess<List<PreReportTaskEntity>>() {
                @Override
                public void onSuccess(String message, List<PreReportTaskEntity> histTaskList) {
                    if (histTaskList != null && histTaskList.size() > 0) {
                        updateTaskStatus(context, PreReportTaskRepository.getInstance(context).taskEntityListToTaskList(histTaskList), 2);
                    } else {
                        //DB检查 无作为
                        Log.d(TAG, "sendAllToServerByStateIsReportThird - no DB pre report reportTask");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sendAllToServerByStateIsReportThird error");
        }
    }

    /**
     * Stops and drops the hist timer, with no effect when none exists; dropping it makes the next
     * pass build a new timer with its own interval.
     */
    private static void stopHistTimer() {
        if (mHistTimer != null) {
            mHistTimer.stop();
            mHistTimer = null;
        }
    }

    /**
     * Stops and drops the DB timer; like stopHistTimer, it does nothing when no timer exists.
     */
    private static void stopDBTimer() {
        if (mDBTimer != null) {
            mDBTimer.stop();
            mDBTimer = null;
        }
    }
}
