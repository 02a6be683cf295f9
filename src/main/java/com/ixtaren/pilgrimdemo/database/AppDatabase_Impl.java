/*
 * Implements the abstract database on Room. It builds the SQLite open helper, whose delegate
 * creates, drops, opens and validates the four tables. It also registers those tables with the
 * invalidation tracker and creates each DAO lazily. On open, the delegate stores the handle, turns
 * foreign keys on and starts invalidation tracking before any user callback runs, so VisitSegment
 * links are enforced against PilgrimVisit and Segment. clearAllTables empties every table in one
 * transaction, then checkpoints the write-ahead log and vacuums. The SQL in createAllTables and
 * the expected TableInfo in onValidateSchema describe the same columns, so they must change
 * together, along with the version and hashes.
 */
package com.ixtaren.pilgrimdemo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled once by its getter under the database lock. Being
   * volatile, a reader that sees a non-null value also sees a fully built DAO.
   */
  private volatile SegmentDao _segmentDao;

  private volatile GeofenceVisitDao _geofenceVisitDao;

  private volatile PilgrimVisitDao _pilgrimVisitDao;

  private volatile VisitSegmentDao _visitSegmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // 19 is the schema version Room compares with the stored one to decide whether migrations run.
    // The two strings after the delegate are the identity hash, which createAllTables also writes,
    // and a legacy hash. Room checks them against room_master_table when opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // arrival is the primary key, so two visits with the same arrival time cannot both be
        // stored: an insert repeating an arrival value conflicts with the existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PilgrimVisit` (`pilgrimVisitId` TEXT NOT NULL, `venueName` TEXT, `type` TEXT NOT NULL, `arrival` INTEGER NOT NULL, `departure` INTEGER NOT NULL, `confidence` TEXT NOT NULL, `probability` REAL, `latitude` REAL, `longitude` REAL, `accuracy` REAL, `otherPossibleVenues` TEXT NOT NULL, `category` TEXT, `photo` TEXT, `supervenues` TEXT NOT NULL, `hasBeenConfirmedOrDenied` INTEGER NOT NULL, `confirmationValue` INTEGER NOT NULL, `userState` TEXT, `userStateChangedComponents` TEXT, PRIMARY KEY(`arrival`))");
        // Keyed by its own text id; enter is required while dwell and exit may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeofenceVisit` (`geofenceVisitId` TEXT NOT NULL, `enter` INTEGER NOT NULL, `dwell` INTEGER, `exit` INTEGER, `geofenceId` TEXT NOT NULL, `venueId` TEXT, `geofenceName` TEXT NOT NULL, `categoryImageUrl` TEXT, `radius` REAL, PRIMARY KEY(`geofenceVisitId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Segment` (`segmentId` INTEGER NOT NULL, `segmentName` TEXT NOT NULL, PRIMARY KEY(`segmentId`))");
        // The composite key allows each visit and segment pair at most once. With NO ACTION, once
        // foreign keys are on, deleting a PilgrimVisit or Segment that still has links fails
        // instead of cascading, so the links must go first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VisitSegment` (`arrival` INTEGER NOT NULL, `segmentId` INTEGER NOT NULL, PRIMARY KEY(`arrival`, `segmentId`), FOREIGN KEY(`arrival`) REFERENCES `PilgrimVisit`(`arrival`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`segmentId`) REFERENCES `Segment`(`segmentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites that row,
        // so repeated runs leave exactly one row with the current identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9fd99f3b4b33783e3cae398039a8bd8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: all four tables are dropped, then every registered
        // callback is told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `PilgrimVisit`");
        _db.execSQL("DROP TABLE IF EXISTS `GeofenceVisit`");
        _db.execSQL("DROP TABLE IF EXISTS `Segment`");
        _db.execSQL("DROP TABLE IF EXISTS `VisitSegment`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after createAllTables, and just
        // forwards to user callbacks.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters here: the handle is stored, foreign keys are enabled and tracking starts
        // before any user onOpen callback. This way callbacks see a database with constraints
        // enforced.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each connection by default; without this,
        // the VisitSegment references would go unchecked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration; it removes Room's FTS synchronisation triggers, none of which
        // createAllTables creates.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. The first mismatch returns a failed result carrying both layouts, which
        // Room treats as a schema error. The fourth Column argument is the primary-key position: 0
        // for ordinary columns, 1-based for key columns.
        final HashMap<String, TableInfo.Column> _columnsPilgrimVisit = new HashMap<String, TableInfo.Column>(18);
        _columnsPilgrimVisit.put("pilgrimVisitId", new TableInfo.Column("pilgrimVisitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("venueName", new TableInfo.Column("venueName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks arrival as the sole key column, matching PRIMARY KEY(`arrival`) in
        // createAllTables.
        _columnsPilgrimVisit.put("arrival", new TableInfo.Column("arrival", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("departure", new TableInfo.Column("departure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("confidence", new TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("probability", new TableInfo.Column("probability", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("otherPossibleVenues", new TableInfo.Column("otherPossibleVenues", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("supervenues", new TableInfo.Column("supervenues", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("hasBeenConfirmedOrDenied", new TableInfo.Column("hasBeenConfirmedOrDenied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("confirmationValue", new TableInfo.Column("confirmationValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("userState", new TableInfo.Column("userState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPilgrimVisit.put("userStateChangedComponents", new TableInfo.Column("userStateChangedComponents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPilgrimVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPilgrimVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPilgrimVisit = new TableInfo("PilgrimVisit", _columnsPilgrimVisit, _foreignKeysPilgrimVisit, _indicesPilgrimVisit);
        final TableInfo _existingPilgrimVisit = TableInfo.read(_db, "PilgrimVisit");
        // TableInfo equality covers columns, foreign keys and indices. A changed type, nullability
        // or key position in the file therefore fails here.
        if (!_infoPilgrimVisit.equals(_existingPilgrimVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "PilgrimVisit(com.ixtaren.pilgrimdemo.model.PilgrimVisit).\n"
                  + " Expected:\n" + _infoPilgrimVisit + "\n"
                  + " Found:\n" + _existingPilgrimVisit);
        }
        final HashMap<String, TableInfo.Column> _columnsGeofenceVisit = new HashMap<String, TableInfo.Column>(9);
        _columnsGeofenceVisit.put("geofenceVisitId", new TableInfo.Column("geofenceVisitId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("enter", new TableInfo.Column("enter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("dwell", new TableInfo.Column("dwell", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("exit", new TableInfo.Column("exit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("geofenceId", new TableInfo.Column("geofenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("venueId", new TableInfo.Column("venueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("geofenceName", new TableInfo.Column("geofenceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("categoryImageUrl", new TableInfo.Column("categoryImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofenceVisit.put("radius", new TableInfo.Column("radius", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofenceVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofenceVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofenceVisit = new TableInfo("GeofenceVisit", _columnsGeofenceVisit, _foreignKeysGeofenceVisit, _indicesGeofenceVisit);
        final TableInfo _existingGeofenceVisit = TableInfo.read(_db, "GeofenceVisit");
        if (!_infoGeofenceVisit.equals(_existingGeofenceVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "GeofenceVisit(com.ixtaren.pilgrimdemo.model.GeofenceVisit).\n"
                  + " Expected:\n" + _infoGeofenceVisit + "\n"
                  + " Found:\n" + _existingGeofenceVisit);
        }
        final HashMap<String, TableInfo.Column> _columnsSegment = new HashMap<String, TableInfo.Column>(2);
        _columnsSegment.put("segmentId", new TableInfo.Column("segmentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegment.put("segmentName", new TableInfo.Column("segmentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSegment = new TableInfo("Segment", _columnsSegment, _foreignKeysSegment, _indicesSegment);
        final TableInfo _existingSegment = TableInfo.read(_db, "Segment");
        if (!_infoSegment.equals(_existingSegment)) {
          return new RoomOpenHelper.ValidationResult(false, "Segment(com.ixtaren.pilgrimdemo.model.Segment).\n"
                  + " Expected:\n" + _infoSegment + "\n"
                  + " Found:\n" + _existingSegment);
        }
        final HashMap<String, TableInfo.Column> _columnsVisitSegment = new HashMap<String, TableInfo.Column>(2);
        _columnsVisitSegment.put("arrival", new TableInfo.Column("arrival", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 1 and 2 fix the composite key order, arrival then segmentId. For example, a
        // file whose key reads PRIMARY KEY(segmentId, arrival) would read back with the positions
        // swapped and fail validation.
        _columnsVisitSegment.put("segmentId", new TableInfo.Column("segmentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Both foreign keys must match the CREATE statement exactly, including NO ACTION for
        // update and delete and the referenced column lists.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisitSegment = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysVisitSegment.add(new TableInfo.ForeignKey("PilgrimVisit", "NO ACTION", "NO ACTION", Arrays.asList("arrival"), Arrays.asList("arrival")));
        _foreignKeysVisitSegment.add(new TableInfo.ForeignKey("Segment", "NO ACTION", "NO ACTION", Arrays.asList("segmentId"), Arrays.asList("segmentId")));
        final HashSet<TableInfo.Index> _indicesVisitSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisitSegment = new TableInfo("VisitSegment", _columnsVisitSegment, _foreignKeysVisitSegment, _indicesVisitSegment);
        final TableInfo _existingVisitSegment = TableInfo.read(_db, "VisitSegment");
        if (!_infoVisitSegment.equals(_existingVisitSegment)) {
          return new RoomOpenHelper.ValidationResult(false, "VisitSegment(com.ixtaren.pilgrimdemo.model.VisitSegment).\n"
                  + " Expected:\n" + _infoVisitSegment + "\n"
                  + " Found:\n" + _existingVisitSegment);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f9fd99f3b4b33783e3cae398039a8bd8", "87ac6bd6be73251a038fe717e6b62176");
    // The file name comes from config.name. The factory from the configuration builds the real
    // helper, with the RoomOpenHelper as its callback, so create, upgrade and open events reach
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps stay empty and only the four named tables are
    // tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PilgrimVisit","GeofenceVisit","Segment","VisitSegment");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless main-thread queries were allowed, since deleting and
    // vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring checks to commit frees the deletes below from the reference order.
        // PilgrimVisit is emptied while VisitSegment still points at it, yet by commit
        // VisitSegment is empty too, so no violation remains.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `PilgrimVisit`");
      _db.execSQL("DELETE FROM `GeofenceVisit`");
      _db.execSQL("DELETE FROM `Segment`");
      _db.execSQL("DELETE FROM `VisitSegment`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, and rolls back unless
      // setTransactionSuccessful was reached. On old API levels, foreign keys are switched back on
      // either way.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so the list is empty and the spec map goes unused.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty for the same reason: no auto-migration needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation requires, so Room can
    // check, when the database is built, that those converters were supplied.
    _typeConvertersMap.put(SegmentDao.class, SegmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(GeofenceVisitDao.class, GeofenceVisitDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PilgrimVisitDao.class, PilgrimVisitDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VisitSegmentDao.class, VisitSegmentDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public GeofenceVisitDao getGeofenceVisitDao() {
    // Fast path without locking once the DAO exists. The second null check inside the lock keeps
    // two threads that both saw null from building two instances.
    if (_geofenceVisitDao != null) {
      return _geofenceVisitDao;
    } else {
      synchronized(this) {
        if(_geofenceVisitDao == null) {
          _geofenceVisitDao = new GeofenceVisitDaoImpl(this);
        }
        return _geofenceVisitDao;
      }
    }
  }

  @Override
  public PilgrimVisitDao getPilgrimVisitDao() {
    // Same double-checked lazy creation as getGeofenceVisitDao.
    if (_pilgrimVisitDao != null) {
      return _pilgrimVisitDao;
    } else {
      synchronized(this) {
        if(_pilgrimVisitDao == null) {
          _pilgrimVisitDao = new PilgrimVisitDaoImpl(this);
        }
        return _pilgrimVisitDao;
      }
    }
  }

  @Override
  public SegmentDao getSegmentDao() {
    // Same double-checked lazy creation as getGeofenceVisitDao.
    if (_segmentDao != null) {
      return _segmentDao;
    } else {
      synchronized(this) {
        if(_segmentDao == null) {
          _segmentDao = new SegmentDaoImpl(this);
        }
        return _segmentDao;
      }
    }
  }

  @Override
  public VisitSegmentDao getVisitSegmentDao() {
    // Same double-checked lazy creation as getGeofenceVisitDao.
    if (_visitSegmentDao != null) {
      return _visitSegmentDao;
    } else {
      synchronized(this) {
        if(_visitSegmentDao == null) {
          _visitSegmentDao = new VisitSegmentDaoImpl(this);
        }
        return _visitSegmentDao;
      }
    }
  }
}
