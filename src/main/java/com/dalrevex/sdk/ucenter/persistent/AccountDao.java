package com.dalrevex.sdk.ucenter.persistent;

import androidx.room.Dao;

import java.util.List;

/**
 * Queries of the union_accounts table; AccountDao_Impl carries them out.
 */
@Dao
public interface AccountDao {

    void addTaskRecord(AccountEntity... entity);

    void cleanTaskRecord();

    void deleteTaskRecord(AccountEntity... recordEntity);

    List<AccountEntity> loadAllTaskRecord();

    AccountEntity obtainTaskRecordById(String id);

    void updateTaskRecord(AccountEntity... recordEntity);
}
