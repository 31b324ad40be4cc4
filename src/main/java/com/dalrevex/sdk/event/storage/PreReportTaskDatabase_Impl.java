/*
 * Opens the SQLite file through Room's open-helper machinery. The delegate creates the
 * pre_report_task table plus Room's master table holding IDENTITY_HASH, and drops the table when
 * Room asks for it. Each open starts the invalidation tracker on pre_report_task, and the DAO is
 * built lazily and shared for the database's lifetime.
 */
package com.dalrevex.sdk.event.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room implementation of PreReportTaskDatabase; Room.databaseBuilder loads it by this name.
 */
public final class PreReportTaskDatabase_Impl extends PreReportTaskDatabase {
    /**
     * Written into room_master_table on creation and compared when the database opens, so a schema
     * change needs a new hash and version.
     */
    private static final String IDENTITY_HASH = "pre_report_task_v1";

    /**
     * Volatile for the double-checked creation in preReportTaskDao().
     */
    private volatile PreReportTaskDao preReportTaskDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 must equal the @Database version on PreReportTaskDatabase.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns mirror PreReportTaskEntity's fields; the JSON fields are TEXT through
                // JsonObjectConverter, and taskId as primary key means one row per task id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pre_report_task` (`taskId` TEXT NOT NULL, `eventType` INTEGER NOT NULL, `eventName` TEXT, `reportState` INTEGER NOT NULL, `appsflyer` TEXT, `facebook` TEXT, `firebase` TEXT, PRIMARY KEY(`taskId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the single row Room uses for the identity hash; INSERT OR REPLACE
                // keeps it a single row if this runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Removes the task table and its stored tasks, for when Room rebuilds the schema.
                db.execSQL("DROP TABLE IF EXISTS `pre_report_task`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Starts change tracking on each open, so queries observing pre_report_task hear
                // about writes.
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The same hash is passed as current and legacy identity, so only IDENTITY_HASH is
        // accepted.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        // The app-supplied factory builds the real helper under the database name given to
        // Room.databaseBuilder.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only pre_report_task; the empty maps mean no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "pre_report_task");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes every row but keeps the table and the master row, so the schema stays valid.
        db.execSQL("DELETE FROM `pre_report_task`");
    }

    @Override
    public PreReportTaskDao preReportTaskDao() {
        // Double-checked locking makes exactly one DAO per database even when threads race on
        // first use.
        if (preReportTaskDao == null) {
            synchronized (this) {
                if (preReportTaskDao == null) {
                    preReportTaskDao = new PreReportTaskDao_Impl(this);
                }
            }
        }
        return preReportTaskDao;
    }
}
