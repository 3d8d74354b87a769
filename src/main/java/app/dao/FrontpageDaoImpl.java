package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.FrontpageEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import u1.s0_2;
import x1.k_2;

/**
 * Data access for cached front pages, keyed by frontpageId.
 */
public final class FrontpageDaoImpl implements FrontpageDao {
  public final m0_2 __db;

  public final p_2<FrontpageEntity> __insertionAdapterOfFrontpageEntity;

  public final s0_2 __preparedStmtOfDeleteExpired;

  public FrontpageDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfFrontpageEntity = new p_2<FrontpageEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `FrontpageEntity` (`frontpageId`,`frontpageJson`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void g(final k_2 statement,
          final FrontpageEntity entity) {
        if (entity.getFrontpageId() == null) {
          statement.B0(1);
        } else {
          statement.x(1, entity.getFrontpageId());
        }
        if (entity.getFrontpageJson() == null) {
          statement.B0(2);
        } else {
          statement.x(2, entity.getFrontpageJson());
        }
        statement.W(3, entity.getExpirationTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new s0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM frontpageEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Returns null when no front page is stored for the id.
   */
  @Override
  public FrontpageEntity getFrontpage(final String id) {
    // IS compares a null id with NULL as equal, whereas = would never match.
    final String _sql = "SELECT * FROM FrontpageEntity WHERE frontpageId IS (?)";
    final p0_2 _statement = p0_2.h(_sql, 1);
    if (id == null) {
      _statement.B0(1);
    } else {
      _statement.x(1, id);
    }
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrontpageId = w1.b_2.e(_cursor, "frontpageId");
      final int _cursorIndexOfFrontpageJson = w1.b_2.e(_cursor, "frontpageJson");
      final int _cursorIndexOfExpirationTime = w1.b_2.e(_cursor, "expirationTime");
      final FrontpageEntity _result;
      // Only the first row is read; any further matches are ignored.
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
   * Deletes every front page whose expiration time is earlier than the given cutoff.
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

  @Override
  public void insertFrontpages(final FrontpageEntity... frontpage) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfFrontpageEntity.i(frontpage);
      __db.A();
    } finally {
      __db.i();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
