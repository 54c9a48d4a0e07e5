/*
 * Implements the Room database for AiCacheDatabase around a single hd_images table.
 * createOpenHelper builds the SQLite open helper whose callback creates, validates and drops that
 * table. cacheDao lazily builds one HdCacheImpl bound to this database. createInvalidationTracker
 * registers hd_images so observers are told of writes. When the helper opens the database, onOpen
 * stores the connection and starts the tracker before user callbacks run.
 */
package com.jalsario.soreal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.HdCache;
import dao.HdCacheImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AiCacheDatabase_Impl extends AiCacheDatabase {
  /**
   * volatile lets the unlocked fast-path read in cacheDao see a fully constructed DAO that another
   * thread published.
   */
  private volatile HdCache imageDao;

  @Override
  public HdCache cacheDao() {
    // Double-checked locking: the unlocked check serves later calls without synchronizing, and the
    // second check under the lock stops two racing threads from each building a DAO.
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          imageDao = new HdCacheImpl(this);
        }
        return imageDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // hd_images is the only tracked table, and no shadow tables or views map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "hd_images");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the two strings after the delegate are the identity hash and legacy hash
    // that RoomOpenHelper compares against the value stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The composite key allows one url per (orderId, identify) pair, so inserting the same
        // pair twice conflicts. The separate orderId index serves lookups by order alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hd_images` (`orderId` INTEGER NOT NULL, `identify` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`orderId`, `identify`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_hd_images_orderId` ON `hd_images` (`orderId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash so later opens can detect a schema that does not match.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57bee874e3902c9fe398b1cd0e020df2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used on destructive migration; registered callbacks are told only after the table is
        // gone.
        db.execSQL("DROP TABLE IF EXISTS `hd_images`");
        if (AiCacheDatabase_Impl.this.mCallbacks != null) {
          final int size = AiCacheDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            AiCacheDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AiCacheDatabase_Impl.this.mCallbacks != null) {
          final int size = AiCacheDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            AiCacheDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored and the tracker initialised before user callbacks, so callbacks
        // that query see a ready database.
        AiCacheDatabase_Impl.this.mDatabase = db;
        AiCacheDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AiCacheDatabase_Impl.this.mCallbacks != null) {
          final int size = AiCacheDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            AiCacheDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, type, not-null, primary-key position (1-based, 0 = not in the
        // key), default and origin. orderId 1 and identify 2 mirror PRIMARY KEY(orderId,
        // identify).
        final HashMap<String, TableInfo.Column> _columnsHdImages = new HashMap<String, TableInfo.Column>(3);
        _columnsHdImages.put("orderId", new TableInfo.Column("orderId", "INTEGER", true, 1, null, 1));
        _columnsHdImages.put("identify", new TableInfo.Column("identify", "TEXT", true, 2, null, 1));
        _columnsHdImages.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHdImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHdImages = new HashSet<TableInfo.Index>(1);
        _indicesHdImages.add(new TableInfo.Index("index_hd_images_orderId", false, Arrays.asList("orderId"), Arrays.asList("ASC")));
        final TableInfo _infoHdImages = new TableInfo("hd_images", _columnsHdImages, _foreignKeysHdImages, _indicesHdImages);
        // The real schema is read from the file and compared; on mismatch the failure text lists
        // expected and found table info for the error Room reports.
        final TableInfo _existingHdImages = TableInfo.read(db, "hd_images");
        if (!_infoHdImages.equals(_existingHdImages)) {
          return new RoomOpenHelper.ValidationResult(false, "hd_images(com.jalsario.soreal.database.HDImage).\n"
                  + " Expected:\n" + _infoHdImages + "\n"
                  + " Found:\n" + _existingHdImages);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "57bee874e3902c9fe398b1cd0e020df2", "846a4dc33d801982c18f538c32b7d501");
    // The caller's factory builds the helper with the configured file name, so the callback above
    // runs on create, migration and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Blocking work must stay off the main thread; the DELETE runs inside a transaction so
    // observers see it as one change.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `hd_images`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM return freed pages to
      // the file. VACUUM is skipped while an outer transaction is still open, since it cannot run
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so the list is empty and no specs are required.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // The DAO's converter requirements are reported so Room can check they were supplied when the
    // database is built.
    _typeConvertersMap.put(HdCache.class, HdCacheImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
