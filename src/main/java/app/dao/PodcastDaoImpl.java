/*
 * Persists podcast episode details in Room, including playback duration and position, and reads
 * one episode back by its integer id. insertEid writes through a reusable INSERT OR REPLACE
 * adapter inside a transaction. Saving an episode with a stored key therefore overwrites the whole
 * row, including a changed position. getEid maps the first matching row into an entity, or returns
 * null.
 */
package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.PodcastEntity;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PodcastDaoImpl implements EidDao {
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertEid call.
   */
  public final EntityInsertionAdapter<PodcastEntity> __insertionAdapterOfPodcastEntity;

  public PodcastDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastEntity = new EntityInsertionAdapter<PodcastEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PodcastEntity` (`episodeId`,`title`,`description`,`showId`,`playbackUrl`,`imageUrl`,`duration`,`position`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final PodcastEntity entity) {
        // Ids, duration and position are primitives and are always bound; only the four text
        // columns can be NULL. Bind indexes 1 to 8 follow the column order of the INSERT text.
        statement.bindLong(1, entity.getEpisodeId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        statement.bindLong(4, entity.getShowId());
        if (entity.getPlaybackUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlaybackUrl());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getImageUrl());
        }
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getPosition());
      }
    };
  }

  /**
   * Writes one episode in its own transaction; if the insert throws, the transaction ends without
   * being marked successful and nothing is written.
   */
  @Override
  public void insertEid(final PodcastEntity podcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastEntity.insert(podcast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The int id is bound as a long, so there is no null case and IS behaves like =. Returns null
   * when no episode has that id.
   */
  @Override
  public PodcastEntity getEid(final int eid) {
    final String _sql = "SELECT * FROM podcastEntity WHERE episodeId IS (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, eid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, so their order in the table does not matter; a missing
      // column throws.
      final int _cursorIndexOfEpisodeId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfShowId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
      final int _cursorIndexOfPlaybackUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final PodcastEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpEpisodeId;
        // episodeId and showId are read with getInt, while duration and position are read with
        // getLong, matching the local types passed to the constructor.
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final int _tmpShowId;
        _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        final String _tmpPlaybackUrl;
        if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
          _tmpPlaybackUrl = null;
        } else {
          _tmpPlaybackUrl = _cursor.getString(_cursorIndexOfPlaybackUrl);
        }
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpPosition;
        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        _result = new PodcastEntity(_tmpEpisodeId,_tmpTitle,_tmpDescription,_tmpShowId,_tmpPlaybackUrl,_tmpImageUrl,_tmpDuration,_tmpPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Released in finally so the pooled query can be reused after an exception.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
