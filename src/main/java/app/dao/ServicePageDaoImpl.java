/*
 * Stores and reads cached service pages in the ServicePageEntity table. The constructor prepares
 * two reusable pieces tied to the database: an insert-or-replace adapter and a shared delete
 * statement. getServicePage runs a one-row query and builds an entity from the columns it reads by
 * name. insertServicePages and deleteById each do their write inside a transaction. All three
 * methods first assert that they are not inside a suspending transaction, so they are blocking
 * calls.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.cache.ServicePageEntity;

/**
 * Data access for cached service pages, keyed by servicePageId, in the same form as the other
 * DAO implementations.
 */
public final class ServicePageDaoImpl implements ServicePageDao {
  /**
   * The database that every query and statement here runs against; the insertion adapter and the
   * delete statement are both built on it.
   */
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a page whose servicePageId is already stored overwrites
   * that row, including its expirationTime.
   */
  public final EntityInsertionAdapter<ServicePageEntity> __insertionAdapterOfServicePageEntity;

  /**
   * One compiled DELETE that is reused across calls; deleteById acquires it and releases it every
   * time.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public ServicePageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServicePageEntity = new EntityInsertionAdapter<ServicePageEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ServicePageEntity` (`servicePageId`,`servicePageJson`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServicePageEntity entity) {
        // The bind positions follow the column order in createQuery; changing one without the
        // other would put values in the wrong columns.
        statement.bindString(1, entity.getServicePageId());
        statement.bindString(2, entity.getServicePageJson());
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict: with a cutoff of 1000, a row expiring at 999 is deleted and a
        // row expiring at 1000 is kept.
        return "DELETE FROM ServicePageEntity WHERE expirationTime < ?";
      }
    };
  }

  /**
   * Returns null when no page is stored for the id.
   */
  @Override
  public ServicePageEntity getServicePage(final String servicePageId) {
    // The id is the primary key, so LIMIT 1 only stops the scan early; the 1 passed to acquire is
    // the number of arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ServicePageEntity WHERE servicePageId = ? LIMIT 1", 1);
    _statement.bindString(1, servicePageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter; a missing column
      // throws here.
      final int _cursorIndexOfServicePageId = CursorUtil.getColumnIndexOrThrow(_cursor, "servicePageId");
      final int _cursorIndexOfServicePageJson = CursorUtil.getColumnIndexOrThrow(_cursor, "servicePageJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new ServicePageEntity(_cursor.getString(_cursorIndexOfServicePageId),
          _cursor.getString(_cursorIndexOfServicePageJson), _cursor.getLong(_cursorIndexOfExpirationTime));
    } finally {
      // Runs even when reading throws, so the cursor is closed and the pooled query is returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertServicePages(final ServicePageEntity... servicePageEntity) {
    __db.assertNotSuspendingTransaction();
    // All entities from one call are committed together; if insert throws, endTransaction runs
    // without setTransactionSuccessful and nothing is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfServicePageEntity.insert(servicePageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every service page whose expiration time is earlier than the given cutoff.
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
   * Empty because every column is a String or a long, which need no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
