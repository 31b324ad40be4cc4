/*
 * Thin layer over AccountORM for the saved-account list, answering lookups through
 * DispatcherManager on the calling thread. insertOrUpdate(UnionUser) merges a user into the stored
 * row, and the other methods read or remove rows. Every method uses the one AccountORM made from
 * the application context.
 */
package com.dalrevex.sdk.ucenter.persistent;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;

import java.util.List;

/**
 * Accounts saved on this device. Queries run on the calling thread and answer through the given
 * dispatcher; a lookup that finds nothing does not call back.
 */
public class Database {

    private final AccountORM orm;

    public Database(Context context) {
        // The application context is passed, so the ORM never receives the caller's activity.
        orm = new AccountORM(context.getApplicationContext());
    }

    /**
     * All saved accounts, most recently updated first.
     */
    public void getList(Context context, DispatcherSuccess<List<AccountEntity>> dispatcher) {
        DispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", orm.loadAllRecord());
    }

    public void getOneByUserId(Context context, String userId, DispatcherSuccess<AccountEntity> dispatcher) {
        AccountEntity entity = orm.obtainRecordById(userId);
        if (entity != null) {
            DispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", entity);
        }
    }

    public void getOneByEmail(Context context, String email, DispatcherSuccess<AccountEntity> dispatcher) {
        // An empty email returns silently, so it never matches a row whose email is also empty.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // Scans all rows in memory and answers with the first match only.
        for (AccountEntity entity : orm.loadAllRecord()) {
            if (email.equals(entity.email)) {
                DispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", entity);
                return;
            }
        }
    }

    public void insertOrUpdate(AccountEntity entity) {
        // Rows without a user id are skipped, since user_id is the non-null primary key.
        if (entity == null || TextUtils.isEmpty(entity.userId)) {
            return;
        }
        orm.addRecord(entity);
    }

    /**
     * Saves the user's id, token (as getToken() gives it), e-mail, avatar and nickname, keeping
     * stored values the user does not carry, and marks the row as the newest.
     */
    public void insertOrUpdate(UnionUser user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            Logger.print("Database - insertOrUpdate", "no user id");
            return;
        }
        // Starting from the stored row is what keeps the fields that the user leaves empty.
        AccountEntity entity = orm.obtainRecordById(user.getUserId());
        if (entity == null) {
            entity = new AccountEntity();
            entity.userId = user.getUserId();
        }
        if (!TextUtils.isEmpty(user.getToken())) {
            entity.token = user.getToken();
        }
        UnionUserInfo info = user.getUnionUserInfo();
        // For example, a non-empty getUnion() wins over info.email; if both are empty, the stored
        // email stays.
        String email = !TextUtils.isEmpty(user.getUnion()) ? user.getUnion() : info != null ? info.email : null;
        if (!TextUtils.isEmpty(email)) {
            entity.email = email;
        }
        if (info != null && !TextUtils.isEmpty(info.avatar)) {
            entity.avatar = info.avatar;
        }
        if (info != null && !TextUtils.isEmpty(info.nickname)) {
            entity.nickname = info.nickname;
        }
        // Set on every save, even when nothing else changed.
        entity.updatedAt = System.currentTimeMillis();
        orm.addRecord(entity);
    }

    public void delete(AccountEntity entity) {
        // Null entities are ignored.
        if (entity != null) {
            orm.deleteRecord(entity);
        }
    }
}
