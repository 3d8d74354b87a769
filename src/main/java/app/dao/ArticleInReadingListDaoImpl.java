/*
 * Room-backed storage of a per-article reading-list flag with an expiration time. The constructor
 * builds the insert adapter and the shared delete statement once. Writes wrap them in a
 * transaction, and the single read uses a pooled query with one bound id.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.ArticleInReadingListEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ArticleInReadingListDaoImpl implements ReadingListDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ArticleInReadingListEntity> __insertionAdapterOfArticleInReadingListEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public ArticleInReadingListDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleInReadingListEntity = new EntityInsertionAdapter<ArticleInReadingListEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ArticleInReadingListEntity` (`articleId`,`isInReadingList`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArticleInReadingListEntity entity) {
        if (entity.getArticleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleId());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        final int _tmp = entity.isInReadingList() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM articleInReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Looks up the flag for one article. IS rather than = lets a null id match a row whose articleId
   * is NULL. When no row exists, the result is false, the same as a stored 0.
   */
  @Override
  public boolean isInReadingList(final String id) {
    final String _sql = "SELECT isInReadingList FROM articleInReadingListEntity WHERE articleId IS (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any nonzero stored value reads as true, the inverse of the 1/0 encoding in the insert
        // adapter.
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

  /**
   * Deletes rows whose expirationTime is below the argument, inside one transaction that rolls
   * back if the delete throws; a row equal to the argument stays.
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
   * Inserts all the entities in one transaction, replacing any row with a conflicting key.
   */
  @Override
  public void insertReadingList(final ArticleInReadingListEntity... article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticleInReadingListEntity.insert(article);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
