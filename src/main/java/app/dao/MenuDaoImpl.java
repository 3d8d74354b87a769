package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.MenuEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import x1.k_2;

/**
 * Data access for the cached menu, a single row read back under menuId 0. There is no delete
 * statement here.
 */
public final class MenuDaoImpl implements MenuDao {
  public final m0_2 __db;

  public final p_2<MenuEntity> __insertionAdapterOfMenuEntity;

  public MenuDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenuEntity = new p_2<MenuEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `MenuEntity` (`menuJson`,`expirationTime`,`menuId`) VALUES (?,?,?)";
      }

      @Override
      public void g(final k_2 statement,
          final MenuEntity entity) {
        if (entity.getMenuJson() == null) {
          statement.B0(1);
        } else {
          statement.x(1, entity.getMenuJson());
        }
        statement.W(2, entity.getExpirationTime());
        statement.W(3, entity.getMenuId());
      }
    };
  }

  /**
   * Inserts every given menu in one transaction; rows with the same menuId replace each other.
   */
  @Override
  public void insertMenus(final MenuEntity... menu) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfMenuEntity.i(menu);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public MenuEntity get() {
    // The fixed key 0 means only the row stored with menuId 0 is ever read.
    final String _sql = "SELECT * FROM menuEntity WHERE menuId IS (0)";
    final p0_2 _statement = p0_2.h(_sql, 0);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMenuJson = w1.b_2.e(_cursor, "menuJson");
      final int _cursorIndexOfExpirationTime = w1.b_2.e(_cursor, "expirationTime");
      final int _cursorIndexOfMenuId = w1.b_2.e(_cursor, "menuId");
      final MenuEntity _result;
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
        // Returns null when the menu has not been stored yet.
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
