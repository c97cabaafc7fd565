/*
 * Implements the database declared by AppDatabase on Room's runtime. It builds the SQLite open
 * helper whose delegate creates, drops, opens and validates the five tables at schema version 2,
 * sets up change tracking on those tables, and hands out one lazily created data-access object per
 * table. Room calls createOpenHelper and createInvalidationTracker while the database is being set
 * up, and the helper calls back into the delegate when the file is first opened. Each DAO receives
 * this database instance and is cached in a volatile field, so every caller shares it.
 * clearAllTables empties all five tables in one transaction and then compacts the file.
 */
package com.project.aimotech.phomemom110.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.project.aimotech.phomemom110.db.dao.SearchHistoryDao;
import com.project.aimotech.phomemom110.db.dao.SearchHistoryDao_Impl;
import com.project.aimotech.phomemom110.db.dao.TempletDao;
import com.project.aimotech.phomemom110.db.dao.TempletDao_Impl;
import com.project.aimotech.phomemom110.db.dao.TypefaceDao;
import com.project.aimotech.phomemom110.db.dao.TypefaceDao_Impl;
import com.project.aimotech.phomemom110.db.dao.TypefaceSortDao;
import com.project.aimotech.phomemom110.db.dao.TypefaceSortDao_Impl;
import com.project.aimotech.phomemom110.db.dao.UserIndustryDao;
import com.project.aimotech.phomemom110.db.dao.UserIndustryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled once by its getter; volatile lets the unlocked
  // fast-path read see a fully constructed object.
  private volatile TypefaceDao _typefaceDao;

  private volatile TypefaceSortDao _typefaceSortDao;

  private volatile TempletDao _templetDao;

  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile UserIndustryDao _userIndustryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2. The two hash strings passed after it are checked by
    // RoomOpenHelper against the hash stored in room_master_table, to tell whether the file on
    // disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file is new. It creates all five tables directly at version 2, so no
        // migration runs for a fresh install.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `typeface` (`TypefaceId` INTEGER NOT NULL, `TypefaceName` TEXT, `SortId` INTEGER NOT NULL, PRIMARY KEY(`TypefaceId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `typefaceSort` (`SortId` INTEGER NOT NULL, `SortName` TEXT, PRIMARY KEY(`SortId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `templet` (`id` INTEGER NOT NULL, `name` TEXT, `is_downLoaded` INTEGER NOT NULL, `template_url` TEXT, `thumb_url` TEXT, `width` TEXT, `height` TEXT, `print_direction` TEXT, `tag` INTEGER NOT NULL, `template_path` TEXT, `thumb_path` TEXT, `create_millis` INTEGER NOT NULL, `isSelect` INTEGER NOT NULL, `create_date_time` TEXT, `support_heat_sensitive` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchhistory` (`value` TEXT NOT NULL, `time_long` INTEGER NOT NULL, PRIMARY KEY(`value`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userIndustry` (`IndustryId` INTEGER NOT NULL, `IndustryName` TEXT, PRIMARY KEY(`IndustryId`))");
        // The master table keeps the schema identity hash. INSERT OR REPLACE on a fixed id means
        // there is only ever one row, overwritten instead of duplicated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a1d23adb97d8b0573e052319d32328fe\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it falls back to recreating the database. It removes the five data
        // tables but leaves room_master_table, which createAllTables then overwrites.
        _db.execSQL("DROP TABLE IF EXISTS `typeface`");
        _db.execSQL("DROP TABLE IF EXISTS `typefaceSort`");
        _db.execSQL("DROP TABLE IF EXISTS `templet`");
        _db.execSQL("DROP TABLE IF EXISTS `searchhistory`");
        _db.execSQL("DROP TABLE IF EXISTS `userIndustry`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes the event to each callback added on the builder, in the order it was added;
        // mCallbacks is null when none was added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, because the
        // tracker installs its bookkeeping on this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations. For each table it builds the expected shape, reads the actual shape
      // with TableInfo.read and compares the two. The first mismatch throws IllegalStateException
      // listing both shapes, which makes the open fail instead of leaving a wrong schema in use.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTypeface = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, not-null and primary-key position. For example,
        // TypefaceId with true and 1 is not null and the first key column, while SortId with true
        // and 0 is not null and outside the key.
        _columnsTypeface.put("TypefaceId", new TableInfo.Column("TypefaceId", "INTEGER", true, 1));
        _columnsTypeface.put("TypefaceName", new TableInfo.Column("TypefaceName", "TEXT", false, 0));
        _columnsTypeface.put("SortId", new TableInfo.Column("SortId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTypeface = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTypeface = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTypeface = new TableInfo("typeface", _columnsTypeface, _foreignKeysTypeface, _indicesTypeface);
        final TableInfo _existingTypeface = TableInfo.read(_db, "typeface");
        if (! _infoTypeface.equals(_existingTypeface)) {
          throw new IllegalStateException("Migration didn't properly handle typeface(com.project.aimotech.phomemom110.db.table.TypefaceDo).\n"
                  + " Expected:\n" + _infoTypeface + "\n"
                  + " Found:\n" + _existingTypeface);
        }
        final HashMap<String, TableInfo.Column> _columnsTypefaceSort = new HashMap<String, TableInfo.Column>(2);
        _columnsTypefaceSort.put("SortId", new TableInfo.Column("SortId", "INTEGER", true, 1));
        _columnsTypefaceSort.put("SortName", new TableInfo.Column("SortName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTypefaceSort = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTypefaceSort = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTypefaceSort = new TableInfo("typefaceSort", _columnsTypefaceSort, _foreignKeysTypefaceSort, _indicesTypefaceSort);
        final TableInfo _existingTypefaceSort = TableInfo.read(_db, "typefaceSort");
        if (! _infoTypefaceSort.equals(_existingTypefaceSort)) {
          throw new IllegalStateException("Migration didn't properly handle typefaceSort(com.project.aimotech.phomemom110.db.table.TypefaceSortDo).\n"
                  + " Expected:\n" + _infoTypefaceSort + "\n"
                  + " Found:\n" + _existingTypefaceSort);
        }
        // The templet table has fifteen columns keyed by id. MIGRATION_1_2 never touches it, so a
        // version 1 file must already have exactly these columns and types.
        final HashMap<String, TableInfo.Column> _columnsTemplet = new HashMap<String, TableInfo.Column>(15);
        _columnsTemplet.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTemplet.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTemplet.put("is_downLoaded", new TableInfo.Column("is_downLoaded", "INTEGER", true, 0));
        _columnsTemplet.put("template_url", new TableInfo.Column("template_url", "TEXT", false, 0));
        _columnsTemplet.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        _columnsTemplet.put("width", new TableInfo.Column("width", "TEXT", false, 0));
        _columnsTemplet.put("height", new TableInfo.Column("height", "TEXT", false, 0));
        _columnsTemplet.put("print_direction", new TableInfo.Column("print_direction", "TEXT", false, 0));
        _columnsTemplet.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0));
        _columnsTemplet.put("template_path", new TableInfo.Column("template_path", "TEXT", false, 0));
        _columnsTemplet.put("thumb_path", new TableInfo.Column("thumb_path", "TEXT", false, 0));
        _columnsTemplet.put("create_millis", new TableInfo.Column("create_millis", "INTEGER", true, 0));
        _columnsTemplet.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0));
        _columnsTemplet.put("create_date_time", new TableInfo.Column("create_date_time", "TEXT", false, 0));
        _columnsTemplet.put("support_heat_sensitive", new TableInfo.Column("support_heat_sensitive", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplet = new TableInfo("templet", _columnsTemplet, _foreignKeysTemplet, _indicesTemplet);
        final TableInfo _existingTemplet = TableInfo.read(_db, "templet");
        if (! _infoTemplet.equals(_existingTemplet)) {
          throw new IllegalStateException("Migration didn't properly handle templet(com.project.aimotech.phomemom110.db.table.TempletDo).\n"
                  + " Expected:\n" + _infoTemplet + "\n"
                  + " Found:\n" + _existingTemplet);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchhistory = new HashMap<String, TableInfo.Column>(2);
        // The search text itself is the primary key, so each distinct value has exactly one row,
        // and storing the same text again collides with the existing row.
        _columnsSearchhistory.put("value", new TableInfo.Column("value", "TEXT", true, 1));
        _columnsSearchhistory.put("time_long", new TableInfo.Column("time_long", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchhistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchhistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchhistory = new TableInfo("searchhistory", _columnsSearchhistory, _foreignKeysSearchhistory, _indicesSearchhistory);
        final TableInfo _existingSearchhistory = TableInfo.read(_db, "searchhistory");
        if (! _infoSearchhistory.equals(_existingSearchhistory)) {
          throw new IllegalStateException("Migration didn't properly handle searchhistory(com.project.aimotech.phomemom110.db.table.SearchHistoryDo).\n"
                  + " Expected:\n" + _infoSearchhistory + "\n"
                  + " Found:\n" + _existingSearchhistory);
        }
        final HashMap<String, TableInfo.Column> _columnsUserIndustry = new HashMap<String, TableInfo.Column>(2);
        _columnsUserIndustry.put("IndustryId", new TableInfo.Column("IndustryId", "INTEGER", true, 1));
        _columnsUserIndustry.put("IndustryName", new TableInfo.Column("IndustryName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserIndustry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserIndustry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserIndustry = new TableInfo("userIndustry", _columnsUserIndustry, _foreignKeysUserIndustry, _indicesUserIndustry);
        final TableInfo _existingUserIndustry = TableInfo.read(_db, "userIndustry");
        if (! _infoUserIndustry.equals(_existingUserIndustry)) {
          throw new IllegalStateException("Migration didn't properly handle userIndustry(com.project.aimotech.phomemom110.db.table.UserIndustryDo).\n"
                  + " Expected:\n" + _infoUserIndustry + "\n"
                  + " Found:\n" + _existingUserIndustry);
        }
      }
    }, "a1d23adb97d8b0573e052319d32328fe", "5b233402d0dd03385b4d797f4446eb58");
    // The helper is configured with the database name and the callback above; the callback is what
    // routes create, open and migrate events into the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the SQLite implementation can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these five tables are observed. Writes to a table missing from this list would not
    // notify observers of query results.
    return new InvalidationTracker(this, "typeface","typefaceSort","templet","searchhistory","userIndustry");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries, because
    // the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. If any one throws, setTransactionSuccessful is
      // never reached, endTransaction rolls them all back, and no table is left half-cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `typeface`");
      _db.execSQL("DELETE FROM `typefaceSort`");
      _db.execSQL("DELETE FROM `templet`");
      _db.execSQL("DELETE FROM `searchhistory`");
      _db.execSQL("DELETE FROM `userIndustry`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether the deletes succeeded or failed. It ends the transaction, forces a full WAL
      // checkpoint and closes the cursor that query returned.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so compaction is skipped when the caller
      // already had an outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Each DAO getter uses double-checked locking on this database. The unlocked check returns the
  // cached object, and the check inside the lock ensures only one implementation is ever built per
  // database instance.
  public TypefaceDao typefaceDao() {
    if (_typefaceDao != null) {
      return _typefaceDao;
    } else {
      synchronized(this) {
        if(_typefaceDao == null) {
          _typefaceDao = new TypefaceDao_Impl(this);
        }
        return _typefaceDao;
      }
    }
  }

  // Same lazy, once-only creation as typefaceDao, for the typefaceSort table's DAO.
  public TypefaceSortDao typefaceSortDao() {
    if (_typefaceSortDao != null) {
      return _typefaceSortDao;
    } else {
      synchronized(this) {
        if(_typefaceSortDao == null) {
          _typefaceSortDao = new TypefaceSortDao_Impl(this);
        }
        return _typefaceSortDao;
      }
    }
  }

  // Same lazy, once-only creation, for the templet table's DAO.
  public TempletDao templetDao() {
    if (_templetDao != null) {
      return _templetDao;
    } else {
      synchronized(this) {
        if(_templetDao == null) {
          _templetDao = new TempletDao_Impl(this);
        }
        return _templetDao;
      }
    }
  }

  // Same lazy, once-only creation, for the searchhistory table's DAO.
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  // Same lazy, once-only creation, for the userIndustry table's DAO.
  public UserIndustryDao userIndustryDao() {
    if (_userIndustryDao != null) {
      return _userIndustryDao;
    } else {
      synchronized(this) {
        if(_userIndustryDao == null) {
          _userIndustryDao = new UserIndustryDao_Impl(this);
        }
        return _userIndustryDao;
      }
    }
  }
}
