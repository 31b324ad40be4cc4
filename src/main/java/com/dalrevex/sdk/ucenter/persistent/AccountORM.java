/*
 * Backs the generic record-source interface with a Room database named union_user_center that
 * holds account entities. Each operation except the taskId overload passes its arguments to the
 * matching DAO method, using the DAO built once in the constructor. The database allows
 * main-thread queries, so Room does not refuse calls made from the UI thread.
 */
package com.dalrevex.sdk.ucenter.persistent;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dalrevex.sdk.ucenter.interfaces.DataSourceOperate;

import java.util.List;

/**
 * Room持久性框架操作账户信息表
 */
class AccountORM implements DataSourceOperate<AccountEntity> {

    /**
     * Declares one entity table at schema version 1 and exposes the DAO that works on it.
     */
    @Database(entities = {AccountEntity.class}, version = 1)
    abstract static class AccountDatabase extends RoomDatabase {
        abstract public AccountDao obtainAccountDao();
    }

    /**
     * Created in the constructor and shared by every method, so all calls go through the same
     * database instance.
     */
    private final AccountDao mAccountDao;

    // Initialize
    public AccountORM(Context context) {
        // 创建数据库操作对象
        AccountDatabase accountDatabase = Room.databaseBuilder(context, AccountDatabase.class, "union_user_center")
                .allowMainThreadQueries().build();
        // 创建Dao
        mAccountDao = accountDatabase.obtainAccountDao();
    }

    @Override
    public void addRecord(AccountEntity... recordEntity) {
        mAccountDao.addAccountRecord(recordEntity);
    }

    @Override
    public void cleanRecord() {
        mAccountDao.cleanAccountRecord();
    }

    @Override
    public void deleteRecord(AccountEntity... recordEntity) {
        mAccountDao.deleteAccountRecord(recordEntity);
    }

    @Override
    public List<AccountEntity> loadAllRecord() {
        return mAccountDao.loadAllAccountRecord();
    }

    @Override
    public AccountEntity obtainRecordById(String id) {
        // Returns null when no row has the given id.
        return mAccountDao.obtainAccountRecordById(id);
    }

    @Override
    public void updateRecord(int taskId, String target) {
        mAccountDao.updateAccountRecord();
    }

    @Override
    public void updateRecord(AccountEntity... recordEntity) {
        // Matches rows by each entity's userId and overwrites all of their columns.
        mAccountDao.updateAccountRecord(recordEntity);
    }
}
