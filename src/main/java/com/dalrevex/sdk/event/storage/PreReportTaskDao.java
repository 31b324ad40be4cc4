/*
 * Declares the operations PreReportTaskRepository uses on stored tasks: add, update and delete
 * lists, and reading all tasks, tasks by reportState, reported tasks, or the next pending ones.
 */
package com.dalrevex.sdk.event.storage;

import androidx.room.Dao;

import java.util.List;

/**
 * Queries of the pre_report_task table; PreReportTaskDao_Impl carries them out.
 */
@Dao
public interface PreReportTaskDao {

    void addPreReportTaskList(List<PreReportTaskEntity> taskList);

    void deletePreReportTaskList(List<PreReportTaskEntity> taskList);

    List<PreReportTaskEntity> findAllByState(int reportState);

    List<PreReportTaskEntity> getAllPreReportTaskList();

    List<PreReportTaskEntity> getAllReportedTaskList();

    List<PreReportTaskEntity> getPreReportTaskList();

    void updatePreReportTaskList(List<PreReportTaskEntity> taskList);
}
