/*
 * Implements the D30 database on Room's runtime: createOpenHelper builds the SQLite helper whose
 * delegate creates, opens and validates the single template table at schema version 1, and
 * templateDao lazily builds one shared TemplateDao_Impl. Column names, types and nullability
 * appear in the CREATE statement, in validateMigration and in TemplateDao_Impl, so a table change
 * must be made in all three.
 */
package com.project.aimotech.phomemom110.d30.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.project.aimotech.phomemom110.d30.db.dao.TemplateDao;
import com.project.aimotech.phomemom110.d30.db.dao.TemplateDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the shape Room's annotation processor gives, since none runs in this build.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class D30AppDatabase_Impl extends D30AppDatabase {
  // Written into room_master_table on create; RoomOpenHelper compares the stored value with this
  // one when it opens an existing file, so it must change whenever the table does.
  private static final String IDENTITY_HASH = "6f1c3c2b0d8e4a7b9c5d1e2f3a4b5c6d";

  // Volatile so a DAO built under the lock is seen fully by threads reading it without the lock.
  private volatile TemplateDao _templateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key, which lets the DAO's INSERT OR REPLACE overwrite a row with the
        // same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `template` (`id` INTEGER NOT NULL, `createMillis` INTEGER NOT NULL, `tag` INTEGER NOT NULL, `thumbPath` TEXT, `templatePath` TEXT, `name` TEXT, `templateUrl` TEXT, `thumbUrl` TEXT, `width` TEXT, `height` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `template`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the registered callbacks run, so
        // their onOpen can already query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, NOT NULL flag and primary-key position: 1 for id, 0
        // for the rest.
        final HashMap<String, TableInfo.Column> _columnsTemplate = new HashMap<String, TableInfo.Column>(10);
        _columnsTemplate.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTemplate.put("createMillis", new TableInfo.Column("createMillis", "INTEGER", true, 0));
        _columnsTemplate.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0));
        _columnsTemplate.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0));
        _columnsTemplate.put("templatePath", new TableInfo.Column("templatePath", "TEXT", false, 0));
        _columnsTemplate.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTemplate.put("templateUrl", new TableInfo.Column("templateUrl", "TEXT", false, 0));
        _columnsTemplate.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0));
        _columnsTemplate.put("width", new TableInfo.Column("width", "TEXT", false, 0));
        _columnsTemplate.put("height", new TableInfo.Column("height", "TEXT", false, 0));
        final TableInfo _infoTemplate = new TableInfo("template", _columnsTemplate,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTemplate = TableInfo.read(_db, "template");
        // Any difference in columns, types, nullability, keys or indexes fails the open, with both
        // descriptions in the message.
        if (! _infoTemplate.equals(_existingTemplate)) {
          throw new IllegalStateException("Migration didn't properly handle template(com.project.aimotech.phomemom110.d30.db.table.Template).\n"
                  + " Expected:\n" + _infoTemplate + "\n"
                  + " Found:\n" + _existingTemplate);
        }
      }
    }, IDENTITY_HASH, "0a9b8c7d6e5f4a3b2c1d0e9f8a7b6c5d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "template");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `template`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Moves the write-ahead log into the main file before VACUUM; VACUUM is skipped while an
      // outer transaction is still open, since SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TemplateDao templateDao() {
    // Fast path without locking; the second null check under the lock stops two threads from each
    // building a DAO.
    if (_templateDao != null) {
      return _templateDao;
    } else {
      synchronized(this) {
        if(_templateDao == null) {
          _templateDao = new TemplateDao_Impl(this);
        }
        return _templateDao;
      }
    }
  }
}
