/*
 * Runs the template table's SQL for TemplateDao: the insertion and deletion adapters are prepared
 * once per DAO and reused, each write runs in its own transaction, and the tag query returns a
 * Single that reads the cursor into Template objects only when subscribed. Column positions in the
 * insert statement, the bind calls and the cursor reads follow one column list, so they must
 * change together.
 */
package com.project.aimotech.phomemom110.d30.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.d30.db.table.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Room access for the template table, written by hand in the shape Room generates.
 */
@SuppressWarnings("unchecked")
public final class TemplateDao_Impl implements TemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Template> __insertionAdapterOfTemplate;

  private final EntityDeletionOrUpdateAdapter<Template> __deletionAdapterOfTemplate;

  public TemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplate = new EntityInsertionAdapter<Template>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row with the same id instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `template`(`id`,`createMillis`,`tag`,`thumbPath`,`templatePath`,`name`,`templateUrl`,`thumbUrl`,`width`,`height`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Template value) {
        // Parameter indexes start at 1 and follow the column list: id is 1, height is 10.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.createMillis);
        stmt.bindLong(3, value.tag);
        bindString(stmt, 4, value.thumbPath);
        bindString(stmt, 5, value.templatePath);
        bindString(stmt, 6, value.name);
        bindString(stmt, 7, value.templateUrl);
        bindString(stmt, 8, value.thumbUrl);
        bindString(stmt, 9, value.width);
        bindString(stmt, 10, value.height);
      }
    };
    this.__deletionAdapterOfTemplate = new EntityDeletionOrUpdateAdapter<Template>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `template` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Template value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  /**
   * Null strings are bound as SQL NULL, since the Android statement's bindString rejects null.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Template template) {
    // setTransactionSuccessful is reached only if the insert did not throw; otherwise
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemplate.insert(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTemplates(final List<Template> templates) {
    __db.beginTransaction();
    try {
      // Deletes each template by id; in one transaction, a failure on any row undoes them all. Ids
      // with no row delete nothing, and an empty list changes nothing.
      __deletionAdapterOfTemplate.handleMultiple(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Template>> getSavedTemplateByTag(final int tag) {
    final String _sql = "SELECT * FROM template WHERE tag = ? ORDER BY createMillis DESC";
    // Taken from Room's statement pool and bound once, so every subscription runs the same query
    // with this tag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, tag);
    return Single.fromCallable(new Callable<List<Template>>() {
      @Override
      public List<Template> call() throws Exception {
        // Runs on the subscribing thread; Single.fromCallable adds no scheduler, so the caller's
        // subscribeOn decides.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _id = _cursor.getColumnIndexOrThrow("id");
          final int _createMillis = _cursor.getColumnIndexOrThrow("createMillis");
          final int _tag = _cursor.getColumnIndexOrThrow("tag");
          final int _thumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
          final int _templatePath = _cursor.getColumnIndexOrThrow("templatePath");
          final int _name = _cursor.getColumnIndexOrThrow("name");
          final int _templateUrl = _cursor.getColumnIndexOrThrow("templateUrl");
          final int _thumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _width = _cursor.getColumnIndexOrThrow("width");
          final int _height = _cursor.getColumnIndexOrThrow("height");
          // No matching rows give an empty list, not an error.
          final List<Template> _result = new ArrayList<Template>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Template _item = new Template();
            _item.id = _cursor.getLong(_id);
            _item.createMillis = _cursor.getLong(_createMillis);
            _item.tag = _cursor.getInt(_tag);
            _item.thumbPath = _cursor.getString(_thumbPath);
            _item.templatePath = _cursor.getString(_templatePath);
            _item.name = _cursor.getString(_name);
            _item.templateUrl = _cursor.getString(_templateUrl);
            _item.thumbUrl = _cursor.getString(_thumbUrl);
            _item.width = _cursor.getString(_width);
            _item.height = _cursor.getString(_height);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back only when this callable is garbage collected, so the
        // Single can be subscribed more than once.
        _statement.release();
      }
    });
  }
}
