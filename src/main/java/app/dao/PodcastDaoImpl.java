package app.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import app.cache.PodcastEntity;
import u1.m0_2;
import u1.p0_2;
import u1.p_2;
import x1.k_2;

/**
 * Data access for podcast episodes, keyed by the integer episodeId.
 */
public final class PodcastDaoImpl implements EidDao {
  public final m0_2 __db;

  public final p_2<PodcastEntity> __insertionAdapterOfPodcastEntity;

  public PodcastDaoImpl(final m0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastEntity = new p_2<PodcastEntity>(__db) {
      @Override
      public String d() {
        // Replaces any stored row for the same episodeId, so writing it again overwrites the saved
        // position and duration.
        return "INSERT OR REPLACE INTO `PodcastEntity` (`episodeId`,`title`,`description`,`showId`,`playbackUrl`,`imageUrl`,`duration`,`position`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(final k_2 statement,
          final PodcastEntity entity) {
        // Episode and show ids are primitives, so they are always bound and never NULL.
        statement.W(1, entity.getEpisodeId());
        if (entity.getTitle() == null) {
          statement.B0(2);
        } else {
          statement.x(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.B0(3);
        } else {
          statement.x(3, entity.getDescription());
        }
        statement.W(4, entity.getShowId());
        if (entity.getPlaybackUrl() == null) {
          statement.B0(5);
        } else {
          statement.x(5, entity.getPlaybackUrl());
        }
        if (entity.getImageUrl() == null) {
          statement.B0(6);
        } else {
          statement.x(6, entity.getImageUrl());
        }
        // Duration and position are primitives and are bound as-is, with no range check.
        statement.W(7, entity.getDuration());
        statement.W(8, entity.getPosition());
      }
    };
  }

  /**
   * Saves one episode inside its own transaction.
   */
  @Override
  public void insertEid(final PodcastEntity podcast) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfPodcastEntity.h(podcast);
      __db.A();
    } finally {
      __db.i();
    }
  }

  /**
   * Returns null when no episode with this id is stored.
   */
  @Override
  public PodcastEntity getEid(final int eid) {
    final String _sql = "SELECT * FROM podcastEntity WHERE episodeId IS (?)";
    final p0_2 _statement = p0_2.h(_sql, 1);
    // The int id widens to the long binder, so no null case is needed.
    _statement.W(1, eid);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEpisodeId = w1.b_2.e(_cursor, "episodeId");
      final int _cursorIndexOfTitle = w1.b_2.e(_cursor, "title");
      final int _cursorIndexOfDescription = w1.b_2.e(_cursor, "description");
      final int _cursorIndexOfShowId = w1.b_2.e(_cursor, "showId");
      final int _cursorIndexOfPlaybackUrl = w1.b_2.e(_cursor, "playbackUrl");
      final int _cursorIndexOfImageUrl = w1.b_2.e(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = w1.b_2.e(_cursor, "duration");
      final int _cursorIndexOfPosition = w1.b_2.e(_cursor, "position");
      final PodcastEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpEpisodeId;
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
        // NULL duration or position values read back as 0.
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpPosition;
        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        _result = new PodcastEntity(_tmpEpisodeId,_tmpTitle,_tmpDescription,_tmpShowId,_tmpPlaybackUrl,_tmpImageUrl,_tmpDuration,_tmpPosition);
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
