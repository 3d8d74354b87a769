/*
 * Implements the Room database JPRoomDatabase over eight tables: it creates, drops, validates and
 * clears them, and lazily builds one DAO per accessor. createOpenHelper plugs a RoomOpenHelper
 * delegate into the SQLite open helper. On first open the delegate creates every table and records
 * the identity hash; on later opens it checks each table's columns against the expected layout.
 * Six tables hold a JSON text column plus an expirationTime, ArticleInReadingListEntity holds a
 * flag, and PodcastEntity stores episode fields as plain columns. The DAO accessors all lock on
 * the database object, and the invalidation tracker watches the same eight tables.
 */
package dk.jp.android.features.roomStorage;

import app.dao.ArticleDao;
import app.dao.ArticleDaoImpl;
import app.dao.ArticleInReadingListDaoImpl;
import app.dao.ConfigDao;
import app.dao.EidDao;
import app.dao.FrontpageDao;
import app.dao.FrontpageDaoImpl;
import app.dao.JobAdsDaoImpl;
import app.dao.MenuDao;
import app.dao.MenuDaoImpl;
import app.dao.PodcastDaoImpl;
import app.dao.ReadingListDao;
import app.dao.ReadingListDaoImpl;
import app.dao.ServicePageDao;
import app.dao.ServicePageDaoImpl;
import app.dao.ZoneDao;

import androidx.room.InvalidationTracker;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JPRoomDatabase_Impl extends JPRoomDatabase {
  /**
   * Each DAO field is volatile, so the unlocked null check in its accessor sees a fully built
   * instance published by another thread. Names and types pair as the accessors use them; for
   * example, _jobAdsDao holds a ZoneDao.
   */
  public volatile ArticleDao _articleDao;

  public volatile ReadingListDao _articleInReadingListDao;

  public volatile FrontpageDao _frontpageDao;

  public volatile ZoneDao _jobAdsDao;

  public volatile MenuDao _menuDao;

  public volatile EidDao _podcastDao;

  public volatile ConfigDao _readingListDao;

  public volatile ServicePageDao _servicePageDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 13. When the stored version differs, RoomOpenHelper runs
    // the configured migrations or, where destructive migration is allowed, calls dropAllTables
    // and then createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running it against a file that already has the
        // table leaves that table and its rows untouched. Column types, NOT NULL flags and keys
        // here must agree with what onValidateSchema expects, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleEntity` (`articleId` TEXT NOT NULL, `articleJson` TEXT NOT NULL, `lastModified` TEXT, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`articleId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleInReadingListEntity` (`articleId` TEXT NOT NULL, `isInReadingList` INTEGER NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`articleId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FrontpageEntity` (`frontpageId` TEXT NOT NULL, `frontpageJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`frontpageId`))");
        // JobAdsEntity, MenuEntity and ReadingListEntity are keyed by an integer id declared after
        // their JSON and expirationTime columns, while the other JSON tables use a text id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JobAdsEntity` (`jobAdsJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `jobAdsId` INTEGER NOT NULL, PRIMARY KEY(`jobAdsId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MenuEntity` (`menuJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, PRIMARY KEY(`menuId`))");
        // Only PodcastEntity has no expirationTime. Because duration and position are NOT NULL,
        // every stored episode must carry both, and description is its one nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PodcastEntity` (`episodeId` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `showId` INTEGER NOT NULL, `playbackUrl` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `duration` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReadingListEntity` (`readingListJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `readingListId` INTEGER NOT NULL, PRIMARY KEY(`readingListId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServicePageEntity` (`servicePageId` TEXT NOT NULL, `servicePageJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`servicePageId`))");
        // The master table holds one row whose identity hash must equal the first hash passed to
        // RoomOpenHelper below. INSERT OR REPLACE keeps it a single row even if createAllTables
        // runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0026967cac125424691a99e24b72b409')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all eight tables and then tells each registered callback about the destructive
        // migration. mCallbacks is checked for null before the loop.
        _db.execSQL("DROP TABLE IF EXISTS `ArticleEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ArticleInReadingListEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FrontpageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `JobAdsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MenuEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PodcastEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ReadingListEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ServicePageEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after createAllTables, and forwards
        // the event to each registered callback in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and the invalidation tracker initialised before callbacks run, so
        // a callback that queries or observes a table already finds the database ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo from column name, type affinity, NOT NULL flag,
        // primary-key position (1 for the key column, 0 otherwise) and no default value, with no
        // foreign keys or indices. It then reads the real table and compares. For ArticleEntity
        // that is four columns, with articleId at position 1 and lastModified the only nullable
        // one.
        final HashMap<String, TableInfo.Column> _columnsArticleEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsArticleEntity.put("articleId", new TableInfo.Column("articleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleEntity.put("articleJson", new TableInfo.Column("articleJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleEntity.put("lastModified", new TableInfo.Column("lastModified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleEntity = new TableInfo("ArticleEntity", _columnsArticleEntity, _foreignKeysArticleEntity, _indicesArticleEntity);
        // TableInfo.read loads the columns, foreign keys and indices of the table as it currently
        // exists in the file, giving an empty description if the table is missing.
        final TableInfo _existingArticleEntity = TableInfo.read(_db, "ArticleEntity");
        // Validation stops at the first mismatching table and returns false with an Expected/Found
        // dump. RoomOpenHelper treats a false result as a failed open instead of using the table.
        if (! _infoArticleEntity.equals(_existingArticleEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ArticleEntity(dk.jp.android.features.roomStorage.entities.ArticleEntity).\n"
                  + " Expected:\n" + _infoArticleEntity + "\n"
                  + " Found:\n" + _existingArticleEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsArticleInReadingListEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsArticleInReadingListEntity.put("articleId", new TableInfo.Column("articleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleInReadingListEntity.put("isInReadingList", new TableInfo.Column("isInReadingList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleInReadingListEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleInReadingListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleInReadingListEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleInReadingListEntity = new TableInfo("ArticleInReadingListEntity", _columnsArticleInReadingListEntity, _foreignKeysArticleInReadingListEntity, _indicesArticleInReadingListEntity);
        final TableInfo _existingArticleInReadingListEntity = TableInfo.read(_db, "ArticleInReadingListEntity");
        if (! _infoArticleInReadingListEntity.equals(_existingArticleInReadingListEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ArticleInReadingListEntity(dk.jp.android.features.roomStorage.entities.ArticleInReadingListEntity).\n"
                  + " Expected:\n" + _infoArticleInReadingListEntity + "\n"
                  + " Found:\n" + _existingArticleInReadingListEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsFrontpageEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsFrontpageEntity.put("frontpageId", new TableInfo.Column("frontpageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrontpageEntity.put("frontpageJson", new TableInfo.Column("frontpageJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrontpageEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrontpageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFrontpageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFrontpageEntity = new TableInfo("FrontpageEntity", _columnsFrontpageEntity, _foreignKeysFrontpageEntity, _indicesFrontpageEntity);
        final TableInfo _existingFrontpageEntity = TableInfo.read(_db, "FrontpageEntity");
        if (! _infoFrontpageEntity.equals(_existingFrontpageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FrontpageEntity(dk.jp.android.features.roomStorage.entities.FrontpageEntity).\n"
                  + " Expected:\n" + _infoFrontpageEntity + "\n"
                  + " Found:\n" + _existingFrontpageEntity);
        }
        // The columns are put in a different order than in CREATE TABLE (jobAdsId last). This does
        // not matter, because TableInfo compares columns through the map by name.
        final HashMap<String, TableInfo.Column> _columnsJobAdsEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsJobAdsEntity.put("jobAdsJson", new TableInfo.Column("jobAdsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobAdsEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobAdsEntity.put("jobAdsId", new TableInfo.Column("jobAdsId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobAdsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobAdsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobAdsEntity = new TableInfo("JobAdsEntity", _columnsJobAdsEntity, _foreignKeysJobAdsEntity, _indicesJobAdsEntity);
        final TableInfo _existingJobAdsEntity = TableInfo.read(_db, "JobAdsEntity");
        if (! _infoJobAdsEntity.equals(_existingJobAdsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JobAdsEntity(dk.jp.android.features.roomStorage.entities.JobAdsEntity).\n"
                  + " Expected:\n" + _infoJobAdsEntity + "\n"
                  + " Found:\n" + _existingJobAdsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsMenuEntity.put("menuJson", new TableInfo.Column("menuJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuEntity.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuEntity = new TableInfo("MenuEntity", _columnsMenuEntity, _foreignKeysMenuEntity, _indicesMenuEntity);
        final TableInfo _existingMenuEntity = TableInfo.read(_db, "MenuEntity");
        if (! _infoMenuEntity.equals(_existingMenuEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuEntity(dk.jp.android.features.roomStorage.entities.MenuEntity).\n"
                  + " Expected:\n" + _infoMenuEntity + "\n"
                  + " Found:\n" + _existingMenuEntity);
        }
        // Sized for PodcastEntity's eight columns; episodeId is the key at position 1, and every
        // column except description is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPodcastEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsPodcastEntity.put("episodeId", new TableInfo.Column("episodeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("showId", new TableInfo.Column("showId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("playbackUrl", new TableInfo.Column("playbackUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcastEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcastEntity = new TableInfo("PodcastEntity", _columnsPodcastEntity, _foreignKeysPodcastEntity, _indicesPodcastEntity);
        final TableInfo _existingPodcastEntity = TableInfo.read(_db, "PodcastEntity");
        if (! _infoPodcastEntity.equals(_existingPodcastEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PodcastEntity(dk.jp.android.features.roomStorage.entities.PodcastEntity).\n"
                  + " Expected:\n" + _infoPodcastEntity + "\n"
                  + " Found:\n" + _existingPodcastEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsReadingListEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsReadingListEntity.put("readingListJson", new TableInfo.Column("readingListJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingListEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingListEntity.put("readingListId", new TableInfo.Column("readingListId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingListEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingListEntity = new TableInfo("ReadingListEntity", _columnsReadingListEntity, _foreignKeysReadingListEntity, _indicesReadingListEntity);
        final TableInfo _existingReadingListEntity = TableInfo.read(_db, "ReadingListEntity");
        if (! _infoReadingListEntity.equals(_existingReadingListEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ReadingListEntity(dk.jp.android.features.roomStorage.entities.ReadingListEntity).\n"
                  + " Expected:\n" + _infoReadingListEntity + "\n"
                  + " Found:\n" + _existingReadingListEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsServicePageEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsServicePageEntity.put("servicePageId", new TableInfo.Column("servicePageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicePageEntity.put("servicePageJson", new TableInfo.Column("servicePageJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicePageEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServicePageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServicePageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServicePageEntity = new TableInfo("ServicePageEntity", _columnsServicePageEntity, _foreignKeysServicePageEntity, _indicesServicePageEntity);
        final TableInfo _existingServicePageEntity = TableInfo.read(_db, "ServicePageEntity");
        if (! _infoServicePageEntity.equals(_existingServicePageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ServicePageEntity(dk.jp.android.features.roomStorage.entities.ServicePageEntity).\n"
                  + " Expected:\n" + _infoServicePageEntity + "\n"
                  + " Found:\n" + _existingServicePageEntity);
        }
        // Reached only when all eight tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0026967cac125424691a99e24b72b409", "d995d1ca67e19f38566ddb50ac26693a");
    // The callback goes into the configuration for the open helper, so create, upgrade and open
    // events on the named file reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through DatabaseConfiguration decides which SQLite implementation opens
    // the file; this method only returns what it builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Guards against being called on the main thread, since deleting from every table and
    // vacuuming can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes run in one transaction. Either every table is emptied, or, if a
      // statement throws before setTransactionSuccessful, all of them are rolled back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ArticleEntity`");
      _db.execSQL("DELETE FROM `ArticleInReadingListEntity`");
      _db.execSQL("DELETE FROM `FrontpageEntity`");
      _db.execSQL("DELETE FROM `JobAdsEntity`");
      _db.execSQL("DELETE FROM `MenuEntity`");
      _db.execSQL("DELETE FROM `PodcastEntity`");
      _db.execSQL("DELETE FROM `ReadingListEntity`");
      _db.execSQL("DELETE FROM `ServicePageEntity`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction whether or not it succeeded, then fully checkpoints
      // the write-ahead log so the result reaches the main file. VACUUM is skipped while an outer
      // transaction is still open, because SQLite rejects VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker watches exactly the eight named tables, and
    // a write to any of them notifies observers of that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ArticleEntity","ArticleInReadingListEntity","FrontpageEntity","JobAdsEntity","MenuEntity","PodcastEntity","ReadingListEntity","ServicePageEntity");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check them against the converters supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ArticleDao.class, ArticleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingListDao.class, ArticleInReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FrontpageDao.class, FrontpageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ZoneDao.class, JobAdsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MenuDao.class, MenuDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EidDao.class, PodcastDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConfigDao.class, ReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServicePageDao.class, ServicePageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so the set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are defined, so the list is empty whatever specs are passed in.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public ArticleDao articleDao() {
    // Double-checked lazy creation: the volatile read skips the lock after the first build, and
    // the recheck inside synchronized(this) stops two threads from each building an
    // ArticleDaoImpl. The lock is the database object itself and is shared by all eight accessors,
    // so first-time creation of any DAO is serialised with the others.
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          _articleDao = new ArticleDaoImpl(this);
        }
        return _articleDao;
      }
    }
  }

  @Override
  public ReadingListDao articleInReadingListDao() {
    // Same pattern; the ReadingListDao returned here is built as ArticleInReadingListDaoImpl.
    if (_articleInReadingListDao != null) {
      return _articleInReadingListDao;
    } else {
      synchronized(this) {
        if(_articleInReadingListDao == null) {
          _articleInReadingListDao = new ArticleInReadingListDaoImpl(this);
        }
        return _articleInReadingListDao;
      }
    }
  }

  @Override
  public FrontpageDao frontpageDao() {
    // Same lazy pattern, building FrontpageDaoImpl once.
    if (_frontpageDao != null) {
      return _frontpageDao;
    } else {
      synchronized(this) {
        if(_frontpageDao == null) {
          _frontpageDao = new FrontpageDaoImpl(this);
        }
        return _frontpageDao;
      }
    }
  }

  @Override
  public ZoneDao jobAdsDao() {
    // Returns a ZoneDao built as JobAdsDaoImpl and cached in _jobAdsDao.
    if (_jobAdsDao != null) {
      return _jobAdsDao;
    } else {
      synchronized(this) {
        if(_jobAdsDao == null) {
          _jobAdsDao = new JobAdsDaoImpl(this);
        }
        return _jobAdsDao;
      }
    }
  }

  @Override
  public MenuDao menuDao() {
    // Same lazy pattern, building MenuDaoImpl once.
    if (_menuDao != null) {
      return _menuDao;
    } else {
      synchronized(this) {
        if(_menuDao == null) {
          _menuDao = new MenuDaoImpl(this);
        }
        return _menuDao;
      }
    }
  }

  @Override
  public EidDao podcastDao() {
    // Returns an EidDao built as PodcastDaoImpl and cached in _podcastDao.
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDaoImpl(this);
        }
        return _podcastDao;
      }
    }
  }

  @Override
  public ConfigDao readingListDao() {
    // Returns a ConfigDao built as ReadingListDaoImpl and cached in _readingListDao.
    if (_readingListDao != null) {
      return _readingListDao;
    } else {
      synchronized(this) {
        if(_readingListDao == null) {
          _readingListDao = new ReadingListDaoImpl(this);
        }
        return _readingListDao;
      }
    }
  }

  @Override
  public ServicePageDao servicePageDao() {
    // Same lazy pattern for ServicePageDaoImpl; every accessor hands back one shared instance for
    // the life of this database object.
    if (_servicePageDao != null) {
      return _servicePageDao;
    } else {
      synchronized(this) {
        if(_servicePageDao == null) {
          _servicePageDao = new ServicePageDaoImpl(this);
        }
        return _servicePageDao;
      }
    }
  }
}
