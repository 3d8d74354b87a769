/*
 * Caches a menu JSON record with an expiration time in Room. insertMenus writes any number of
 * entities in one transaction with INSERT OR REPLACE. get reads back only the row whose menuId is
 * 0 and returns null when that row is absent. The class holds no delete statement, so nothing here
 * removes rows.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.MenuEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MenuDaoImpl implements MenuDao {
  public final RoomDatabase __db;

  /**
   * Built once and reused; it binds menuJson as text or NULL, then expirationTime and menuId as
   * longs.
   */
  public final EntityInsertionAdapter<MenuEntity> __insertionAdapterOfMenuEntity;

  public MenuDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenuEntity = new EntityInsertionAdapter<MenuEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MenuEntity` (`menuJson`,`expirationTime`,`menuId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MenuEntity entity) {
        if (entity.getMenuJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMenuJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        statement.bindLong(3, entity.getMenuId());
      }
    };
  }

  /**
   * If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back every
   * row from this call.
   */
  @Override
  public void insertMenus(final MenuEntity... menu) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuEntity.insert(menu);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MenuEntity get() {
    // The id is fixed in the SQL text, so no argument is bound and the query is acquired with zero
    // arguments.
    final String _sql = "SELECT * FROM menuEntity WHERE menuId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMenuJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "menuJson");
      final int _cursorIndexOfExpirationTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfMenuId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final MenuEntity _result;
      // Only the first matching row is mapped.
      if (_cursor.moveToFirst()) {
        final String _tmpMenuJson;
        if (_cursor.isNull(_cursorIndexOfMenuJson)) {
          _tmpMenuJson = null;
        } else {
          _tmpMenuJson = _cursor.getString(_cursorIndexOfMenuJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        _result = new MenuEntity(_tmpMenuJson,_tmpExpirationTime,_tmpMenuId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled query is returned.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
