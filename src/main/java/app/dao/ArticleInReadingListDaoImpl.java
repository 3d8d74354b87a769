package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.ArticleInReadingListEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import u1.s0_2;
import x1.k_2;

/**
 * Data access for each article's reading-list flag, stored as an integer 0 or 1.
 */
public final class ArticleInReadingListDaoImpl implements ReadingListDao {
  public final m0_2 __db;

  public final p_2<ArticleInReadingListEntity> __insertionAdapterOfArticleInReadingListEntity;

  public final s0_2 __preparedStmtOfDeleteExpired;

  public ArticleInReadingListDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleInReadingListEntity = new p_2<ArticleInReadingListEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `ArticleInReadingListEntity` (`articleId`,`isInReadingList`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void g(final k_2 statement,
          final ArticleInReadingListEntity entity) {
        if (entity.getArticleId() == null) {
          statement.B0(1);
        } else {
          statement.x(1, entity.getArticleId());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        final int _tmp = entity.isInReadingList() ? 1 : 0;
        statement.W(2, _tmp);
        statement.W(3, entity.getExpirationTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new s0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM articleInReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Returns false both when the stored flag is 0 and when no row exists for the id.
   */
  @Override
  public boolean isInReadingList(final String id) {
    // IS instead of = lets a null id match a row whose articleId is NULL.
    final String _sql = "SELECT isInReadingList FROM articleInReadingListEntity WHERE articleId IS (?)";
    final p0_2 _statement = p0_2.h(_sql, 1);
    if (id == null) {
      _statement.B0(1);
    } else {
      _statement.x(1, id);
    }
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any nonzero stored value reads back as true.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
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
  public void insertReadingList(final ArticleInReadingListEntity... article) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfArticleInReadingListEntity.i(article);
      __db.A();
    } finally {
      __db.i();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
