/*
 * Implements PreReportTaskDao on a Room RoomDatabase for the pre_report_task table. The
 * constructor builds three statement adapters, for insert, delete and update. Each adapter binds
 * an entity's fields to positional parameters and turns its three JsonObject fields into strings
 * through one shared JsonObjectConverter. Each list-writing method runs its adapter inside one
 * transaction, so a batch is stored whole or not at all. Each of the four read methods runs a
 * SELECT, maps every cursor row back into a PreReportTaskEntity with the same converter, and
 * closes the cursor and releases the pooled query in a finally block. The database methods all run
 * synchronously on the calling thread.
 */
package com.dalrevex.sdk.event.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PreReportTaskDao_Impl implements PreReportTaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreReportTaskEntity> __insertionAdapterOfPreReportTaskEntity;

  // One converter instance is shared by all three adapters and all four readers. This keeps the
  // JSON-to-text mapping identical on the way in and on the way out.
  private final JsonObjectConverter __jsonObjectConverter = new JsonObjectConverter();

  private final EntityDeletionOrUpdateAdapter<PreReportTaskEntity> __deletionAdapterOfPreReportTaskEntity;

  private final EntityDeletionOrUpdateAdapter<PreReportTaskEntity> __updateAdapterOfPreReportTaskEntity;

  // The adapters only prepare their SQL lazily against the given database, so building them here
  // does not touch the database yet.
  public PreReportTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreReportTaskEntity = new EntityInsertionAdapter<PreReportTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter order 1 to 7 must match the column list. With OR IGNORE, a row that breaks a
        // uniqueness constraint is skipped silently instead of failing the whole batch.
        return "INSERT OR IGNORE INTO `pre_report_task` (`taskId`,`eventType`,`eventName`,`reportState`,`appsflyer`,`facebook`,`firebase`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreReportTaskEntity value) {
        // Nullable text fields are bound as SQL NULL because bindString would reject a null Java
        // string.
        if (value.taskId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskId);
        }
        // The int fields eventType and reportState are widened to long, since SQLite binds
        // integers as 64-bit.
        stmt.bindLong(2, value.eventType);
        if (value.eventName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.eventName);
        }
        stmt.bindLong(4, value.reportState);
        final String _tmp;
        // A field the converter turns into null is stored as SQL NULL. The same pattern repeats
        // for parameters 6 and 7.
        _tmp = __jsonObjectConverter.jsonToString(value.appsflyer);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __jsonObjectConverter.jsonToString(value.facebook);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __jsonObjectConverter.jsonToString(value.firebase);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfPreReportTaskEntity = new EntityDeletionOrUpdateAdapter<PreReportTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by taskId, so the other fields of the passed entity do not matter
        // for deletion.
        return "DELETE FROM `pre_report_task` WHERE `taskId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreReportTaskEntity value) {
        if (value.taskId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskId);
        }
      }
    };
    this.__updateAdapterOfPreReportTaskEntity = new EntityDeletionOrUpdateAdapter<PreReportTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception instead of
        // skipping the row.
        return "UPDATE OR ABORT `pre_report_task` SET `taskId` = ?,`eventType` = ?,`eventName` = ?,`reportState` = ?,`appsflyer` = ?,`facebook` = ?,`firebase` = ? WHERE `taskId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreReportTaskEntity value) {
        if (value.taskId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskId);
        }
        stmt.bindLong(2, value.eventType);
        if (value.eventName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.eventName);
        }
        stmt.bindLong(4, value.reportState);
        final String _tmp;
        _tmp = __jsonObjectConverter.jsonToString(value.appsflyer);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __jsonObjectConverter.jsonToString(value.facebook);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __jsonObjectConverter.jsonToString(value.firebase);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // Parameter 8 is the WHERE key and gets the same taskId as parameter 1. An entity can
        // therefore only rewrite the row that already has its taskId; if none matches, nothing
        // changes.
        if (value.taskId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.taskId);
        }
      }
    };
  }

  @Override
  public void addPreReportTaskList(final List<PreReportTaskEntity> taskList) {
    // Room throws here if the call comes from inside a coroutine-based transaction, where a
    // blocking call could deadlock.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back every
    // row of the list, not just the failing one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreReportTaskEntity.insert(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePreReportTaskList(final List<PreReportTaskEntity> taskList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity. Entities whose taskId matches no row are
      // simply passed over.
      __deletionAdapterOfPreReportTaskEntity.handleMultiple(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PreReportTaskEntity> findAllByState(int reportState) {
    final String _sql = "SELECT * from pre_report_task WHERE reportState = ?";
    // The query object comes from Room's pool with room for one argument. It must be released in
    // the finally block, or the pooled slot is not returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reportState);
    __db.assertNotSuspendingTransaction();
    // The false flag means no copy of the cursor is made, and the null means no cancellation
    // signal is used, so the cursor must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name, before the loop. A missing column throws instead
      // of reading the wrong column.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfReportState = CursorUtil.getColumnIndexOrThrow(_cursor, "reportState");
      final int _cursorIndexOfAppsflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "appsflyer");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfFirebase = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase");
      // The list is sized to the row count up front, so an empty result gives an empty list, never
      // null.
      final List<PreReportTaskEntity> _result = new ArrayList<PreReportTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreReportTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpEventType;
        // getInt returns 0 for a NULL value, so a NULL eventType or reportState would read back as
        // 0.
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        final int _tmpReportState;
        _tmpReportState = _cursor.getInt(_cursorIndexOfReportState);
        final JsonObject _tmpAppsflyer;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppsflyer)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppsflyer);
        }
        // The converter receives null for a NULL column, so the entity gets whatever stringToJson
        // returns for null.
        _tmpAppsflyer = __jsonObjectConverter.stringToJson(_tmp);
        final JsonObject _tmpFacebook;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFacebook)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFacebook);
        }
        _tmpFacebook = __jsonObjectConverter.stringToJson(_tmp_1);
        final JsonObject _tmpFirebase;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirebase)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirebase);
        }
        _tmpFirebase = __jsonObjectConverter.stringToJson(_tmp_2);
        // Arguments follow the constructor's parameter order, which matches the column order used
        // by the insert adapter.
        _item = new PreReportTaskEntity(_tmpTaskId,_tmpEventType,_tmpEventName,_tmpReportState,_tmpAppsflyer,_tmpFacebook,_tmpFirebase);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees the native cursor, even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreReportTaskEntity> getAllPreReportTaskList() {
    final String _sql = "SELECT * from pre_report_task";
    // This query has no arguments, so the pooled statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfReportState = CursorUtil.getColumnIndexOrThrow(_cursor, "reportState");
      final int _cursorIndexOfAppsflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "appsflyer");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfFirebase = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase");
      final List<PreReportTaskEntity> _result = new ArrayList<PreReportTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreReportTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        final int _tmpReportState;
        _tmpReportState = _cursor.getInt(_cursorIndexOfReportState);
        final JsonObject _tmpAppsflyer;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppsflyer)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppsflyer);
        }
        _tmpAppsflyer = __jsonObjectConverter.stringToJson(_tmp);
        final JsonObject _tmpFacebook;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFacebook)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFacebook);
        }
        _tmpFacebook = __jsonObjectConverter.stringToJson(_tmp_1);
        final JsonObject _tmpFirebase;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirebase)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirebase);
        }
        _tmpFirebase = __jsonObjectConverter.stringToJson(_tmp_2);
        _item = new PreReportTaskEntity(_tmpTaskId,_tmpEventType,_tmpEventName,_tmpReportState,_tmpAppsflyer,_tmpFacebook,_tmpFirebase);
        _result.add(_item);
      }
      // Returns every row regardless of state; the list grows with the table, since the query has
      // no LIMIT.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreReportTaskEntity> getAllReportedTaskList() {
    // The state value 1 is fixed in the SQL, so this returns the same rows as findAllByState(1).
    final String _sql = "SELECT * from pre_report_task WHERE reportState = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfReportState = CursorUtil.getColumnIndexOrThrow(_cursor, "reportState");
      final int _cursorIndexOfAppsflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "appsflyer");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfFirebase = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase");
      final List<PreReportTaskEntity> _result = new ArrayList<PreReportTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreReportTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        final int _tmpReportState;
        _tmpReportState = _cursor.getInt(_cursorIndexOfReportState);
        final JsonObject _tmpAppsflyer;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppsflyer)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppsflyer);
        }
        _tmpAppsflyer = __jsonObjectConverter.stringToJson(_tmp);
        final JsonObject _tmpFacebook;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFacebook)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFacebook);
        }
        _tmpFacebook = __jsonObjectConverter.stringToJson(_tmp_1);
        final JsonObject _tmpFirebase;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirebase)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirebase);
        }
        _tmpFirebase = __jsonObjectConverter.stringToJson(_tmp_2);
        _item = new PreReportTaskEntity(_tmpTaskId,_tmpEventType,_tmpEventName,_tmpReportState,_tmpAppsflyer,_tmpFacebook,_tmpFirebase);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreReportTaskEntity> getPreReportTaskList() {
    // LIMIT 1 caps the result at one element whose reportState is 0. With no ORDER BY, SQLite does
    // not promise which pending row that is.
    final String _sql = "SELECT * from pre_report_task WHERE reportState = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfReportState = CursorUtil.getColumnIndexOrThrow(_cursor, "reportState");
      final int _cursorIndexOfAppsflyer = CursorUtil.getColumnIndexOrThrow(_cursor, "appsflyer");
      final int _cursorIndexOfFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook");
      final int _cursorIndexOfFirebase = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase");
      final List<PreReportTaskEntity> _result = new ArrayList<PreReportTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreReportTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        final int _tmpReportState;
        _tmpReportState = _cursor.getInt(_cursorIndexOfReportState);
        final JsonObject _tmpAppsflyer;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppsflyer)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppsflyer);
        }
        _tmpAppsflyer = __jsonObjectConverter.stringToJson(_tmp);
        final JsonObject _tmpFacebook;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFacebook)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFacebook);
        }
        _tmpFacebook = __jsonObjectConverter.stringToJson(_tmp_1);
        final JsonObject _tmpFirebase;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirebase)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirebase);
        }
        _tmpFirebase = __jsonObjectConverter.stringToJson(_tmp_2);
        _item = new PreReportTaskEntity(_tmpTaskId,_tmpEventType,_tmpEventName,_tmpReportState,_tmpAppsflyer,_tmpFacebook,_tmpFirebase);
        _result.add(_item);
      }
      // An empty list means no row currently has reportState 0.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updatePreReportTaskList(final List<PreReportTaskEntity> taskList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity gets its own UPDATE. An OR ABORT failure throws past setTransactionSuccessful,
      // so endTransaction rolls back the updates already applied in this batch.
      __updateAdapterOfPreReportTaskEntity.handleMultiple(taskList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The DAO needs no converters supplied from outside, since it builds its own
  // JsonObjectConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
