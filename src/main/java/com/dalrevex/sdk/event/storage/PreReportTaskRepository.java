/*
 * Wraps the pre-report task DAO behind a process-wide singleton. Writes take PreReportTask objects
 * and turn them into pending entities; reads pass the DAO's lists straight to the caller's
 * DispatcherSuccess. Every call does its database work synchronously, so a slow query blocks
 * whichever thread made the call, and the callback runs on that thread before the method returns.
 */
package com.dalrevex.sdk.event.storage;

import android.content.Context;

import androidx.room.Room;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.event.bean.PreReportTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored pre-report tasks. Calls run on the caller's thread (background tasks and HTTP callbacks
 * alike) and report through DispatcherManager.
 */
public class PreReportTaskRepository {
    /**
     * Volatile so the double-checked getInstance sees a fully built repository.
     */
    private static volatile PreReportTaskRepository INSTANCE;
    private final PreReportTaskDao dao;

    private PreReportTaskRepository(Context context) {
        // The application context keeps an Activity from being held for the process lifetime;
        // allowMainThreadQueries lets these synchronous calls also run on the main thread.
        dao = Room.databaseBuilder(context.getApplicationContext(), PreReportTaskDatabase.class, "union_pre_report_task")
                .allowMainThreadQueries().build().preReportTaskDao();
    }

    public static PreReportTaskRepository getInstance(Context context) {
        // The context of the first call wins; later contexts are ignored.
        if (INSTANCE == null) {
            synchronized (PreReportTaskRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PreReportTaskRepository(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The oldest pending task (reportState 0), as a list of at most one.
     */
    public void getPreReportTaskList(DispatcherSuccess<List<PreReportTaskEntity>> callback) {
        // The query runs before dispatch, so the callback gets the list in the same call stack.
        DispatcherManager.getInstance().onSuccess(callback, "success", dao.getPreReportTaskList());
    }

    /**
     * The tasks already sent to the third parties (reportState 1).
     */
    public void getAllReportedTaskList(DispatcherSuccess<List<PreReportTaskEntity>> callback) {
        DispatcherManager.getInstance().onSuccess(callback, "success", dao.getAllReportedTaskList());
    }

    public void findAllByState(int reportState, DispatcherSuccess<List<PreReportTaskEntity>> callback) {
        DispatcherManager.getInstance().onSuccess(callback, "success", dao.findAllByState(reportState));
    }

    /**
     * Writes the given entities back, e.g. after their reportState was set to 1; no callback is
     * sent.
     */
    public void updatePreReportTaskList(List<PreReportTaskEntity> taskList) {
        dao.updatePreReportTaskList(taskList);
    }

    /**
     * Stores new tasks as pending; tasks already stored keep their state.
     */
    public void addPreReportTaskList(List<PreReportTask> taskList, DispatcherSuccess<None> callback) {
        // The callback fires only after the DAO call returns without throwing.
        dao.addPreReportTaskList(pending(taskList));
        DispatcherManager.getInstance().onSuccess(callback, "success", new None());
    }

    /**
     * Deletes the stored tasks with these ids.
     */
    public void deletePreReportTaskList(List<PreReportTask> taskList) {
        // Goes through pending() so the DAO gets entities with the same taskIds as the given
        // tasks.
        dao.deletePreReportTaskList(pending(taskList));
    }

    /**
     * Every entity starts with reportState 0; the task's fields are carried over unchanged.
     */
    private static List<PreReportTaskEntity> pending(List<PreReportTask> taskList) {
        List<PreReportTaskEntity> entities = new ArrayList<>();
        for (PreReportTask task : taskList) {
            entities.add(new PreReportTaskEntity(task.taskId, task.eventType, task.eventName, 0,
                    task.appsflyer, task.facebook, task.firebase));
        }
        return entities;
    }

    /**
     * The reverse of pending(): reportState is dropped, and a null list gives an empty list
     * instead of null.
     */
    public List<PreReportTask> taskEntityListToTaskList(List<PreReportTaskEntity> entityList) {
        List<PreReportTask> tasks = new ArrayList<>();
        if (entityList == null) {
            return tasks;
        }
        for (PreReportTaskEntity entity : entityList) {
            PreReportTask task = new PreReportTask();
            task.taskId = entity.taskId;
            task.eventType = entity.eventType;
            task.eventName = entity.eventName;
            task.appsflyer = entity.appsflyer;
            task.facebook = entity.facebook;
            task.firebase = entity.firebase;
            tasks.add(task);
        }
        return tasks;
    }
}
