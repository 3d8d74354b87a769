package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.ConfigEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import u1.s0_2;
import x1.k_2;

/**
 * Despite its name, this stores the ConfigEntity in the ReadingListEntity table as a single row
 * looked up under readingListId 0.
 */
public final class ReadingListDaoImpl implements ConfigDao {
  public final m0_2 __db;

  public final p_2<ConfigEntity> __insertionAdapterOfReadingListEntity;

  public final s0_2 __preparedStmtOfDeleteExpired;

  public final s0_2 __preparedStmtOfClear;

  public ReadingListDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadingListEntity = new p_2<ConfigEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `ReadingListEntity` (`readingListJson`,`expirationTime`,`readingListId`) VALUES (?,?,?)";
      }

      @Override
      public void g(final k_2 statement, final ConfigEntity entity) {
        if (entity.getReadingListJson() == null) {
          statement.B0(1);
        } else {
          statement.x(1, entity.getReadingListJson());
        }
        statement.W(2, entity.getExpirationTime());
        statement.W(3, entity.getReadingListId());
      }
    };
    this.__preparedStmtOfDeleteExpired = new s0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM ReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
    // Removes every row with no condition, unlike the expiry delete above.
    this.__preparedStmtOfClear = new s0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM ReadingListEntity";
        return _query;
      }
    };
  }

  /**
   * Empties the table in one transaction; the statement is returned in finally even if execution
   * throws.
   */
  @Override
  public void clear() {
    __db.d();
    final k_2 _stmt = __preparedStmtOfClear.a();
    __db.e();
    try {
      _stmt.F();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfClear.f(_stmt);
    }
  }

  /**
   * Removes rows whose expiration time is before the given cutoff.
   */
  @Override
  public void deleteById(final long expired) {
    __db.d();
    final k_2 _stmt = __preparedStmtOfDeleteExpired.a();
    _stmt.W(1, expired);
    __db.e();
    try {
      _stmt.F();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfDeleteExpired.f(_stmt);
    }
  }

  /**
   * Replaces the stored row that has the same readingListId.
   */
  @Override
  public void setConfig(final ConfigEntity configEntity) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfReadingListEntity.h(configEntity);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public ConfigEntity get() {
    // Only the row stored under id 0 is read, so configs saved with other ids are never returned.
    final String _sql = "SELECT * FROM ReadingListEntity WHERE readingListId IS (0)";
    final p0_2 _statement = p0_2.h(_sql, 0);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReadingListJson = w1.b_2.e(_cursor, "readingListJson");
      final int _cursorIndexOfExpirationTime = w1.b_2.e(_cursor, "expirationTime");
      final int _cursorIndexOfReadingListId = w1.b_2.e(_cursor, "readingListId");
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
        // Returns null when nothing is stored under id 0.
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
