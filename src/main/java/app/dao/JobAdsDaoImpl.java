package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.JobAdsEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import u1.s0_2;
import x1.k_2;

/**
 * Data access for a single job-ads row, always read back under jobAdsId 0.
 */
public final class JobAdsDaoImpl implements ZoneDao {
  public final m0_2 __db;

  public final p_2<JobAdsEntity> __insertionAdapterOfJobAdsEntity;

  public final s0_2 __preparedStmtOfDeleteExpired;

  public JobAdsDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfJobAdsEntity = new p_2<JobAdsEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `JobAdsEntity` (`jobAdsJson`,`expirationTime`,`jobAdsId`) VALUES (?,?,?)";
      }

      @Override
      public void g(final k_2 statement,
          final JobAdsEntity entity) {
        if (entity.getJobAdsJson() == null) {
          statement.B0(1);
        } else {
          statement.x(1, entity.getJobAdsJson());
        }
        statement.W(2, entity.getExpirationTime());
        statement.W(3, entity.getJobAdsId());
      }
    };
    this.__preparedStmtOfDeleteExpired = new s0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM JobAdsEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Overwrites any existing row with the same jobAdsId inside one transaction.
   */
  @Override
  public void setZone(final JobAdsEntity jobAds) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfJobAdsEntity.h(jobAds);
      __db.A();
    } finally {
      __db.i();
    }
  }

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
  public JobAdsEntity get() {
    // The key is fixed at 0 in the SQL, so the statement has no arguments; a row saved under
    // another id is never returned.
    final String _sql = "SELECT * FROM JobAdsEntity WHERE jobAdsId IS (0)";
    final p0_2 _statement = p0_2.h(_sql, 0);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfJobAdsJson = w1.b_2.e(_cursor, "jobAdsJson");
      final int _cursorIndexOfExpirationTime = w1.b_2.e(_cursor, "expirationTime");
      final int _cursorIndexOfJobAdsId = w1.b_2.e(_cursor, "jobAdsId");
      final JobAdsEntity _result;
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
        // A NULL id reads back as 0 through getInt.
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
