/*
 * Supplies Room with the open helper, invalidation tracker and DAO for the single union_accounts
 * table. createOpenHelper wires a version-1 delegate into RoomOpenHelper, which calls
 * createAllTables for a new file and onOpen on each open. obtainAccountDao lazily builds one
 * AccountDao_Impl that all callers share.
 */
package com.dalrevex.sdk.ucenter.persistent;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room implementation of AccountORM.AccountDatabase; Room.databaseBuilder loads it by this name.
 */
public final class AccountORM_AccountDatabase_Impl extends AccountORM.AccountDatabase {
    /**
     * Written into room_master_table and passed to RoomOpenHelper as both identity hashes, so a
     * file created with this value matches on later opens.
     */
    private static final String IDENTITY_HASH = "union_accounts_v1";

    private volatile AccountDao accountDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `union_accounts` (`user_id` TEXT NOT NULL, `email` TEXT, `token` TEXT, `updated_at` INTEGER, `avatar` TEXT, `nickname` TEXT, `expand_one` TEXT, `expand_two` TEXT, `expand_three` TEXT, `expand_four` TEXT, `expand_five` TEXT, `expand_final` TEXT, PRIMARY KEY(`user_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records IDENTITY_HASH in the master table that RoomOpenHelper checks on later
                // opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `union_accounts`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Needed so that the tracker built in createInvalidationTracker can watch
                // union_accounts.
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without reading db.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only union_accounts, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "union_accounts");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes the rows but keeps the table, unlike dropAllTables.
        db.execSQL("DELETE FROM `union_accounts`");
    }

    @Override
    public AccountDao obtainAccountDao() {
        // Double-checked locking on the volatile field, so concurrent callers get the same DAO.
        if (accountDao == null) {
            synchronized (this) {
                if (accountDao == null) {
                    accountDao = new AccountDao_Impl(this);
                }
            }
        }
        return accountDao;
    }
}
