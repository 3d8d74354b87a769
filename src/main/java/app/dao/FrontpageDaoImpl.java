/*
 * Caches front page JSON in a Room database, keyed by a string id and carrying an expiration time.
 * Inserts replace conflicting rows, a lookup returns one entity or null, and deleteById purges
 * rows whose expiration time is below a given threshold. Statements are built once in the
 * constructor. Each write runs in a transaction, and each read closes its cursor and releases its
 * pooled query in a finally block.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.FrontpageEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FrontpageDaoImpl implements FrontpageDao {
  public final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE adapter; it binds the id and JSON as text or NULL, and
   * expirationTime as a long.
   */
  public final EntityInsertionAdapter<FrontpageEntity> __insertionAdapterOfFrontpageEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public FrontpageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFrontpageEntity = new EntityInsertionAdapter<FrontpageEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FrontpageEntity` (`frontpageId`,`frontpageJson`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FrontpageEntity entity) {
        if (entity.getFrontpageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFrontpageId());
        }
        if (entity.getFrontpageJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFrontpageJson());
        }
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    // Shared delete whose only placeholder is the expiration threshold.
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM frontpageEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row for the id, or null when none matches. IS (?) treats two NULLs as equal, so a
   * null id finds a row stored with a NULL frontpageId.
   */
  @Override
  public FrontpageEntity getFrontpage(final String id) {
    final String _sql = "SELECT * FROM FrontpageEntity WHERE frontpageId IS (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrontpageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "frontpageId");
      final int _cursorIndexOfFrontpageJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "frontpageJson");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final FrontpageEntity _result;
      // Only the first row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpFrontpageId;
        if (_cursor.isNull(_cursorIndexOfFrontpageId)) {
          _tmpFrontpageId = null;
        } else {
          _tmpFrontpageId = _cursor.getString(_cursorIndexOfFrontpageId);
        }
        final String _tmpFrontpageJson;
        if (_cursor.isNull(_cursorIndexOfFrontpageJson)) {
          _tmpFrontpageJson = null;
        } else {
          _tmpFrontpageJson = _cursor.getString(_cursorIndexOfFrontpageJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        _result = new FrontpageEntity(_tmpFrontpageId,_tmpFrontpageJson,_tmpExpirationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes each row with expirationTime below the argument: with 500, a row stored at 499 goes
   * and a row at 500 stays. The statement is released in finally so that it stays reusable after a
   * failure.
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
   * Inserts the whole varargs array in one transaction; if any insert throws, none of the rows are
   * kept.
   */
  @Override
  public void insertFrontpages(final FrontpageEntity... frontpage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFrontpageEntity.insert(frontpage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
