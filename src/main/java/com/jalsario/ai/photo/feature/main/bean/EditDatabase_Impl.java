/*
 * Room database implementation for one table, colorPalette, keyed by the pair (color,
 * templateKey). createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and
 * validates that schema at version 5, then builds the SQLite helper from the given configuration.
 * The invalidation tracker watches only colorPalette. colorPaletteDao lazily creates one
 * ColorPaletteDaoImpl bound to this database and hands the same instance to every caller.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.makeup.ColorPaletteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EditDatabase_Impl extends EditDatabase {
  /**
   * Marked volatile so the unlocked first check in colorPaletteDao sees a fully built DAO.
   */
  private volatile ColorPaletteDao paletteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The delegate's argument is the schema version. The identity hash passed after the delegate
    // is the same string written into room_master_table below, and Room compares the two when the
    // database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `colorPalette` (`color` INTEGER NOT NULL, `templateKey` TEXT NOT NULL, PRIMARY KEY(`color`, `templateKey`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single master row holding the hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db4e7d578a1f1711ac7bad2031d49788')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `colorPalette`");
        // Registered callbacks hear of the destructive migration only after the table is dropped;
        // a null list means there is nothing to notify.
        if (EditDatabase_Impl.this.mCallbacks != null) {
          int size = EditDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            EditDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (EditDatabase_Impl.this.mCallbacks != null) {
          int size = EditDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            EditDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker initialized before the user onOpen
        // callbacks run.
        EditDatabase_Impl.this.mDatabase = db;
        EditDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (EditDatabase_Impl.this.mCallbacks != null) {
          int size = EditDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            EditDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before migrations run, even though no FTS table is declared
        // here.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns: both NOT NULL, with primary-key position 1 for color and 2 for
        // templateKey, matching PRIMARY KEY(color, templateKey) in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsColorPalette = new HashMap<String, TableInfo.Column>(2);
        _columnsColorPalette.put("color", new TableInfo.Column("color", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorPalette.put("templateKey", new TableInfo.Column("templateKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysColorPalette = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesColorPalette = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoColorPalette = new TableInfo("colorPalette", _columnsColorPalette, _foreignKeysColorPalette, _indicesColorPalette);
        final TableInfo _existingColorPalette = TableInfo.read(db, "colorPalette");
        // Any difference in columns, types, nullability, key order, foreign keys or indices fails
        // validation, with an Expected/Found description of both shapes.
        if (!_infoColorPalette.equals(_existingColorPalette)) {
          return new RoomOpenHelper.ValidationResult(false, "colorPalette(com.jalsario.ai.photo.feature.main.bean.ColorPalette).\n"
                  + " Expected:\n" + _infoColorPalette + "\n"
                  + " Found:\n" + _existingColorPalette);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "db4e7d578a1f1711ac7bad2031d49788", "bfd4d3488c2f42f7673dcbb42168450b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread. All colorPalette rows are deleted in one transaction; if
    // the DELETE throws, endTransaction in finally runs without setTransactionSuccessful, so the
    // deletion rolls back.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `colorPalette`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so colorPalette is the only table whose changes are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "colorPalette");
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so the required spec set below is empty as well.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers, under the ColorPaletteDao class, whatever converter list
    // ColorPaletteDaoImpl.getRequiredConverters reports.
    _typeConvertersMap.put(ColorPaletteDao.class, ColorPaletteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ColorPaletteDao colorPaletteDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. The second check
    // inside the lock stops two racing threads from each creating an instance.
    if (paletteDao != null) {
      return paletteDao;
    } else {
      synchronized(this) {
        if(paletteDao == null) {
          paletteDao = new ColorPaletteDaoImpl(this);
        }
        return paletteDao;
      }
    }
  }
}
