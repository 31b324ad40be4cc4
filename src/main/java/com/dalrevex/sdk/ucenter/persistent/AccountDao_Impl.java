/*
 * Implements the account DAO on Room for the union_accounts table. The constructor builds one
 * insert, one delete, one update and one clear-table statement, and every write method runs its
 * statement inside a database transaction. Entities map to twelve columns in one fixed order, and
 * user_id is the key that delete, update and lookup match on. Null fields are bound as SQL NULL
 * and read back as null. Query objects and cursors are released in finally blocks, so pooled
 * resources go back even when a call throws.
 */
package com.dalrevex.sdk.ucenter.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  // Database whose transactions, statement pool and query method all the methods below use.
  private final RoomDatabase db;

  // INSERT OR REPLACE: a row that conflicts on a constraint replaces the stored row instead of
  // making the insert fail.
  private final EntityInsertionAdapter<AccountEntity> insertionAdapter;

  // Deletes by userId alone; the entity's other fields play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<AccountEntity> deletionAdapter;

  // UPDATE OR ABORT: if an update breaks a constraint, the statement stops and throws.
  private final EntityDeletionOrUpdateAdapter<AccountEntity> updateAdapter;

  // Reusable statement that empties the table, acquired and released around each use.
  private final SharedSQLiteStatement cleanAccountRecordStatement;

  public AccountDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<AccountEntity>(db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes 1 to 12 used by bind below, so
        // changing one order without the other shifts values into the wrong columns.
        return "INSERT OR REPLACE INTO `union_accounts` (`user_id`,`email`,`token`,`updated_at`,`avatar`,`nickname`,`expand_one`,`expand_two`,`expand_three`,`expand_four`,`expand_five`,`expand_final`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        // Every field is null-checked first because bindString and bindLong take concrete values,
        // so null is bound as SQL NULL instead.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          // updatedAt is boxed, so the null check also keeps bindLong from unboxing null.
          stmt.bindLong(4, value.updatedAt);
        }
        if (value.avatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatar);
        }
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
        if (value.expandOne == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expandOne);
        }
        if (value.expandTwo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.expandTwo);
        }
        if (value.expandThree == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.expandThree);
        }
        if (value.expandFour == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.expandFour);
        }
        if (value.expandFive == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.expandFive);
        }
        if (value.expandFinal == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expandFinal);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AccountEntity>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `union_accounts` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        // A null userId binds NULL, and user_id = NULL is never true in SQL, so such an entity
        // deletes nothing.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AccountEntity>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `union_accounts` SET `user_id` = ?,`email` = ?,`token` = ?,`updated_at` = ?,`avatar` = ?,`nickname` = ?,`expand_one` = ?,`expand_two` = ?,`expand_three` = ?,`expand_four` = ?,`expand_five` = ?,`expand_final` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        // Placeholders 1 to 12 overwrite every column, so a field left null in the entity replaces
        // the stored value with NULL.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.updatedAt);
        }
        if (value.avatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatar);
        }
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
        if (value.expandOne == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expandOne);
        }
        if (value.expandTwo == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.expandTwo);
        }
        if (value.expandThree == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.expandThree);
        }
        if (value.expandFour == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.expandFour);
        }
        if (value.expandFive == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.expandFive);
        }
        if (value.expandFinal == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expandFinal);
        }
        // Placeholder 13 is the WHERE key and carries the same userId as placeholder 1, so an
        // update never changes a row's user_id. A null userId matches no row.
        if (value.userId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.userId);
        }
      }
    };
    this.cleanAccountRecordStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        return "DELETE FROM union_accounts";
      }
    };
  }

  // Returns an empty list because all fields bind directly as strings or longs, with no type
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void addAccountRecord(final AccountEntity... entity) {
    // All given entities go into one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the whole batch. An empty array inserts nothing and
    // commits.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void cleanAccountRecord() {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the pool even when the delete throws.
    SupportSQLiteStatement stmt = cleanAccountRecordStatement.acquire();
    db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      cleanAccountRecordStatement.release(stmt);
    }
  }

  @Override
  public void deleteAccountRecord(final AccountEntity... recordEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handleMultiple deletes each entity in turn inside this one transaction. An entity with no
      // matching row removes nothing and raises no error.
      deletionAdapter.handleMultiple(recordEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<AccountEntity> loadAllAccountRecord() {
    // Sorts newest first by updated_at. SQLite ranks NULL below every value, so rows with a null
    // updated_at come last.
    final String _sql = "SELECT * from union_accounts ORDER BY updated_at DESC ";
    // A pooled query with zero arguments; the finally block must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfExpandOne = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_one");
      final int _cursorIndexOfExpandTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_two");
      final int _cursorIndexOfExpandThree = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_three");
      final int _cursorIndexOfExpandFour = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_four");
      final int _cursorIndexOfExpandFive = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_five");
      final int _cursorIndexOfExpandFinal = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_final");
      // Sized to the row count. An empty table gives an empty list, never null.
      final List<AccountEntity> _result = new ArrayList<AccountEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AccountEntity _item;
        _item = new AccountEntity();
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _item.token = null;
        } else {
          _item.token = _cursor.getString(_cursorIndexOfToken);
        }
        // Without this isNull check, getLong would read a NULL updated_at as 0. The check keeps it
        // null.
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _item.updatedAt = null;
        } else {
          _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _item.nickname = null;
        } else {
          _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfExpandOne)) {
          _item.expandOne = null;
        } else {
          _item.expandOne = _cursor.getString(_cursorIndexOfExpandOne);
        }
        if (_cursor.isNull(_cursorIndexOfExpandTwo)) {
          _item.expandTwo = null;
        } else {
          _item.expandTwo = _cursor.getString(_cursorIndexOfExpandTwo);
        }
        if (_cursor.isNull(_cursorIndexOfExpandThree)) {
          _item.expandThree = null;
        } else {
          _item.expandThree = _cursor.getString(_cursorIndexOfExpandThree);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFour)) {
          _item.expandFour = null;
        } else {
          _item.expandFour = _cursor.getString(_cursorIndexOfExpandFour);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFive)) {
          _item.expandFive = null;
        } else {
          _item.expandFive = _cursor.getString(_cursorIndexOfExpandFive);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFinal)) {
          _item.expandFinal = null;
        } else {
          _item.expandFinal = _cursor.getString(_cursorIndexOfExpandFinal);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AccountEntity obtainAccountRecordById(final String id) {
    final String _sql = "SELECT * from union_accounts WHERE user_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfExpandOne = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_one");
      final int _cursorIndexOfExpandTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_two");
      final int _cursorIndexOfExpandThree = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_three");
      final int _cursorIndexOfExpandFour = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_four");
      final int _cursorIndexOfExpandFive = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_five");
      final int _cursorIndexOfExpandFinal = CursorUtil.getColumnIndexOrThrow(_cursor, "expand_final");
      final AccountEntity _result;
      // Only the first matching row is read. If nothing matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new AccountEntity();
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _result.token = null;
        } else {
          _result.token = _cursor.getString(_cursorIndexOfToken);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _result.updatedAt = null;
        } else {
          _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _result.nickname = null;
        } else {
          _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfExpandOne)) {
          _result.expandOne = null;
        } else {
          _result.expandOne = _cursor.getString(_cursorIndexOfExpandOne);
        }
        if (_cursor.isNull(_cursorIndexOfExpandTwo)) {
          _result.expandTwo = null;
        } else {
          _result.expandTwo = _cursor.getString(_cursorIndexOfExpandTwo);
        }
        if (_cursor.isNull(_cursorIndexOfExpandThree)) {
          _result.expandThree = null;
        } else {
          _result.expandThree = _cursor.getString(_cursorIndexOfExpandThree);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFour)) {
          _result.expandFour = null;
        } else {
          _result.expandFour = _cursor.getString(_cursorIndexOfExpandFour);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFive)) {
          _result.expandFive = null;
        } else {
          _result.expandFive = _cursor.getString(_cursorIndexOfExpandFive);
        }
        if (_cursor.isNull(_cursorIndexOfExpandFinal)) {
          _result.expandFinal = null;
        } else {
          _result.expandFinal = _cursor.getString(_cursorIndexOfExpandFinal);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAccountRecord(final AccountEntity... recordEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Each entity updates the row that has its userId. Every update shares one transaction, so a
      // throw on any entity rolls back the updates made before it.
      updateAdapter.handleMultiple(recordEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
