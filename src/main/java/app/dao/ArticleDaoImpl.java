/*
 * Room-backed cache of articles stored as JSON, with a last-modified stamp and an expiration time.
 * The constructor builds one insertion adapter and one shared delete statement, and every call
 * reuses them. Writes run inside a database transaction that commits only once
 * setTransactionSuccessful is reached, so a write that throws is rolled back. Reads acquire a
 * pooled query and bind each requested id. They then walk the cursor into entity objects and close
 * the cursor and release the query in a finally block.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.ArticleEntity;
import app.cache.ArticleLastModifiedEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ArticleDaoImpl implements ArticleDao {
  /**
   * Database that every statement, query and transaction in this class runs against.
   */
  public final RoomDatabase __db;

  /**
   * Builds and binds INSERT OR REPLACE statements, so a row that conflicts with a stored key
   * replaces that row instead of failing.
   */
  public final EntityInsertionAdapter<ArticleEntity> __insertionAdapterOfArticleEntity;

  /**
   * Compiled once and shared across deleteById calls; each use must acquire it and then release it
   * again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public ArticleDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleEntity = new EntityInsertionAdapter<ArticleEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ArticleEntity` (`articleId`,`articleJson`,`lastModified`,`expirationTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArticleEntity entity) {
        // Nullable text columns are bound as SQL NULL rather than passed to bindString as null;
        // indexes 1 to 4 follow the column order in the INSERT text.
        if (entity.getArticleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleId());
        }
        if (entity.getArticleJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getArticleJson());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastModified());
        }
        // expirationTime is a primitive long, so it is always bound without a null check.
        statement.bindLong(4, entity.getExpirationTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM articleEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  /**
   * Removes every row whose expirationTime is strictly less than the argument, and compares the
   * argument with nothing else; passing 1000 deletes a row stored with 999 but keeps one stored
   * with 1000.
   */
  @Override
  public void deleteById(final long expired) {
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    _stmt.bindLong(1, expired);
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
      // back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs even on failure, so the next call can acquire the shared statement again.
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  /**
   * Fetches full rows for the given ids. The IN list gets one placeholder per set element, bound
   * in the set's iteration order. With three ids the SQL ends in IN (?,?,?) and arguments 1 to 3
   * are bound; an empty set yields IN () with no arguments. Ids without a stored row are simply
   * absent, so the result can be shorter than the input.
   */
  @Override
  public List<ArticleEntity> getArticleList(final Set<String> articleIds) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM articleEntity WHERE articleId IN (");
    final int _inputSize = articleIds.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : articleIds) {
      // A null element binds NULL, which an IN comparison never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, and a column missing from the result set throws.
      final int _cursorIndexOfArticleId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
      final int _cursorIndexOfArticleJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "articleJson");
      final int _cursorIndexOfLastModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final List<ArticleEntity> _result = new ArrayList<ArticleEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ArticleEntity _item_1;
        final String _tmpArticleId;
        if (_cursor.isNull(_cursorIndexOfArticleId)) {
          _tmpArticleId = null;
        } else {
          _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
        }
        final String _tmpArticleJson;
        if (_cursor.isNull(_cursorIndexOfArticleJson)) {
          _tmpArticleJson = null;
        } else {
          _tmpArticleJson = _cursor.getString(_cursorIndexOfArticleJson);
        }
        final String _tmpLastModified;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmpLastModified = null;
        } else {
          _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        _item_1 = new ArticleEntity(_tmpArticleId,_tmpArticleJson,_tmpLastModified,_tmpExpirationTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Both steps sit in finally, so an exception while mapping rows still closes the cursor and
      // returns the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The whole varargs array is inserted in one transaction; if any single insert throws, none of
   * the rows from this call are kept.
   */
  @Override
  public void insertArticles(final ArticleEntity... article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticleEntity.insert(article);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same IN-list construction as getArticleList but selects only articleId and
   * lastModified, so articleJson is never read.
   */
  @Override
  public List<ArticleLastModifiedEntity> getDetailList(final Set<String> articleId) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT articleId, lastModified FROM articleEntity WHERE articleId IN (");
    final int _inputSize = articleId.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : articleId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final List<ArticleLastModifiedEntity> _result = new ArrayList<ArticleLastModifiedEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ArticleLastModifiedEntity _item_1;
        final String _tmpArticleId;
        // Columns are read by position: index 0 is articleId and index 1 is lastModified, in the
        // order of the SELECT list.
        if (_cursor.isNull(0)) {
          _tmpArticleId = null;
        } else {
          _tmpArticleId = _cursor.getString(0);
        }
        final String _tmpLastModified;
        if (_cursor.isNull(1)) {
          _tmpLastModified = null;
        } else {
          _tmpLastModified = _cursor.getString(1);
        }
        _item_1 = new ArticleLastModifiedEntity(_tmpArticleId,_tmpLastModified);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to text or an integer, so no Room type converter is
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Delegates to the interface's default implementation.
  @Override
  public Map<String, ArticleEntity> getArticleMap(final Set<String> articleIds) {
    return ArticleDao.DefaultImpls.getArticleMap(this, articleIds);
  }

  // Delegates to the interface's default implementation.
  @Override
  public Map<String, ArticleLastModifiedEntity> getDetailMap(final Set<String> articleIds) {
    return ArticleDao.DefaultImpls.getDetailMap(this, articleIds);
  }
}
