/*
 * Room entry point; PreReportTaskRepository builds it once and uses only its DAO. The version here
 * must match PreReportTaskDatabase_Impl's delegate.
 */
package com.dalrevex.sdk.event.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database of the pre-report tasks (one table, schema version 1).
 */
@Database(entities = {PreReportTaskEntity.class}, version = 1)
public abstract class PreReportTaskDatabase extends RoomDatabase {
    public abstract PreReportTaskDao preReportTaskDao();
}
