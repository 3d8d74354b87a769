/*
 * Stores a ConfigEntity in the ReadingListEntity table. setConfig writes it with INSERT OR
 * REPLACE, get reads only the row whose readingListId is 0, deleteById removes rows whose
 * expirationTime is below a threshold, and clear empties the table. Both delete statements are
 * compiled once in the constructor and shared across calls, each acquired and released around its
 * use. Every write runs in its own transaction, which rolls back if the statement throws.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.ConfigEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ReadingListDaoImpl implements ConfigDao {
  public final RoomDatabase __db;

  /**
   * Maps ConfigEntity fields to the readingListJson, expirationTime and readingListId columns, in
   * that bind order.
   */
  public final EntityInsertionAdapter<ConfigEntity> __insertionAdapterOfReadingListEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  /**
   * Parameterless delete of every row, shared across calls in the same way as the expiry delete.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  public ReadingListDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadingListEntity = new EntityInsertionAdapter<ConfigEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ReadingListEntity` (`readingListJson`,`expirationTime`,`readingListId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ConfigEntity entity) {
        if (entity.getReadingListJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getReadingListJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        statement.bindLong(3, entity.getReadingListId());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReadingListEntity";
        return _query;
      }
    };
  }

  /**
   * Removes all rows regardless of expirationTime; nothing is bound because the statement has no
   * placeholder.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement is available to the next clear call even
      // after an error.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Keeps rows whose expirationTime equals or exceeds the argument; with a threshold of 100, a row
   * at 99 is deleted and a row at 100 survives.
   */
  @Override
  public void deleteById(final long expired) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    _stmt.bindLong(1, expired);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  /**
   * Writes a single entity in one transaction; a row with a conflicting key is replaced rather
   * than duplicated.
   */
  @Override
  public void setConfig(final ConfigEntity configEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadingListEntity.insert(configEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ConfigEntity get() {
    // The id 0 is part of the SQL, so the query is acquired with no arguments, and an entity
    // stored under any other id is never returned here.
    final String _sql = "SELECT * FROM ReadingListEntity WHERE readingListId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReadingListJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "readingListJson");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfReadingListId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "readingListId");
      final ConfigEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpReadingListJson;
        if (_cursor.isNull(_cursorIndexOfReadingListJson)) {
          _tmpReadingListJson = null;
        } else {
          _tmpReadingListJson = _cursor.getString(_cursorIndexOfReadingListJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpReadingListId;
        _tmpReadingListId = _cursor.getInt(_cursorIndexOfReadingListId);
        _result = new ConfigEntity(_tmpReadingListJson,_tmpExpirationTime,_tmpReadingListId);
      } else {
        // Null when the table has no row with id 0, for example right after clear.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
