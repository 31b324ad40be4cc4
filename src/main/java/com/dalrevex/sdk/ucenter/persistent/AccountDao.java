/*
 * Room DAO contract for saved accounts; add, delete and update each take several entities in one
 * call.
 */
package com.dalrevex.sdk.ucenter.persistent;

import androidx.room.Dao;

import java.util.List;

/**
 * Queries of the union_accounts table; AccountDao_Impl carries them out.
 */
@Dao
public interface AccountDao {

    void addAccountRecord(AccountEntity... entity);

    void cleanAccountRecord();

    void deleteAccountRecord(AccountEntity... recordEntity);

    List<AccountEntity> loadAllAccountRecord();

    AccountEntity obtainAccountRecordById(String id);

    void updateAccountRecord(AccountEntity... recordEntity);
}
