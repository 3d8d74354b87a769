/*
 * Stores a job-ads JSON record with an expiration time in Room. setZone writes an entity with
 * INSERT OR REPLACE, get reads only the row whose jobAdsId is 0, and deleteById removes rows whose
 * expirationTime is below a threshold. The insert adapter and the delete statement are created
 * once in the constructor and reused. Each write runs in its own transaction.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.JobAdsEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class JobAdsDaoImpl implements ZoneDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<JobAdsEntity> __insertionAdapterOfJobAdsEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public JobAdsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJobAdsEntity = new EntityInsertionAdapter<JobAdsEntity>(__db) {
      @Override
      public String createQuery() {
        // The JSON column comes first and the id last, and bind indexes 1 to 3 follow that order.
        return "INSERT OR REPLACE INTO `JobAdsEntity` (`jobAdsJson`,`expirationTime`,`jobAdsId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final JobAdsEntity entity) {
        if (entity.getJobAdsJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getJobAdsJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        // The id is a primitive and is always bound, so an entity is stored under whatever id it
        // carries; get finds it only when that id is 0.
        statement.bindLong(3, entity.getJobAdsId());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM JobAdsEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Writes one entity in a transaction that rolls back if the insert throws; a stored row with a
   * conflicting key is replaced.
   */
  @Override
  public void setZone(final JobAdsEntity jobAds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfJobAdsEntity.insert(jobAds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes rows whose expirationTime is strictly less than the argument; rows with an equal value
   * are kept.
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

  @Override
  public JobAdsEntity get() {
    // The id 0 is written into the SQL itself, so no argument is bound and acquire is called with
    // a count of 0.
    final String _sql = "SELECT * FROM JobAdsEntity WHERE jobAdsId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfJobAdsJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "jobAdsJson");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfJobAdsId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "jobAdsId");
      final JobAdsEntity _result;
      // Null when no row with id 0 exists, for example before the first setZone call or after
      // deleteById has removed that row.
      if (_cursor.moveToFirst()) {
        final String _tmpJobAdsJson;
        if (_cursor.isNull(_cursorIndexOfJobAdsJson)) {
          _tmpJobAdsJson = null;
        } else {
          _tmpJobAdsJson = _cursor.getString(_cursorIndexOfJobAdsJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpJobAdsId;
        _tmpJobAdsId = _cursor.getInt(_cursorIndexOfJobAdsId);
        _result = new JobAdsEntity(_tmpJobAdsJson,_tmpExpirationTime,_tmpJobAdsId);
      } else {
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
