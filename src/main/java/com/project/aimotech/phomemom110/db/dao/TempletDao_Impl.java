/*
 * Reads and writes rows of the templet table as TempletDo objects. Writes run synchronously inside
 * a transaction, through an insertion adapter, a deletion adapter keyed by id, or a shared
 * compiled UPDATE statement. A failure before setTransactionSuccessful rolls back the whole call.
 * Queries other than getAll return RxJava Singles built with fromCallable, so the SQL runs on the
 * subscriber's thread each time one is subscribed. listOf and readAll turn each cursor into
 * TempletDo objects.
 */
package com.project.aimotech.phomemom110.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.db.table.TempletDo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access for the templet table. Paged reads take a page index and return pages of 5, newest
 * first.
 */
@SuppressWarnings("unchecked")
public final class TempletDao_Impl implements TempletDao {
  /**
   * Database that every statement compiles against and whose transactions wrap each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTempletDo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTempletDo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTemplateTagById;

  public TempletDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces a row whose id already exists instead of rejecting it.
    this.__insertionAdapterOfTempletDo = new EntityInsertionAdapter<TempletDo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `templet`(`id`,`name`,`is_downLoaded`,`template_url`,`thumb_url`,`width`,`height`,`print_direction`,`tag`,`template_path`,`thumb_path`,`create_millis`,`isSelect`,`create_date_time`,`support_heat_sensitive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempletDo value) {
        // Bind indexes follow the column order in the INSERT text; booleans are stored as 1 or 0.
        stmt.bindLong(1, value.id);
        bindString(stmt, 2, value.name);
        stmt.bindLong(3, value.isDownLoaded ? 1 : 0);
        bindString(stmt, 4, value.templateUrl);
        bindString(stmt, 5, value.thumbUrl);
        bindString(stmt, 6, value.width);
        bindString(stmt, 7, value.height);
        bindString(stmt, 8, value.printDirection);
        stmt.bindLong(9, value.tag);
        bindString(stmt, 10, value.templatePath);
        bindString(stmt, 11, value.thumbPath);
        stmt.bindLong(12, value.createMillis);
        stmt.bindLong(13, value.isSelect ? 1 : 0);
        bindString(stmt, 14, value.createDatetime);
        bindString(stmt, 15, value.supportHeatSensitive);
      }
    };
    // Matches rows by id alone; the other fields of the passed object are ignored.
    this.__deletionAdapterOfTempletDo = new EntityDeletionOrUpdateAdapter<TempletDo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `templet` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempletDo value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Compiled once and reused between calls, so each use must pair acquire with release.
    this.__preparedStmtOfUpdateTemplateTagById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE templet SET tag = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Binds SQL NULL for a null field instead of passing null to bindString.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final TempletDo TempletDo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTempletDo.insert(TempletDo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final TempletDo... users) {
    __db.beginTransaction();
    try {
      // All rows go in one transaction, so a failure on any of them leaves none inserted.
      __insertionAdapterOfTempletDo.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<TempletDo> TempletDo) {
    __db.beginTransaction();
    try {
      // Deletes each object's row by id; an id with no row is passed over without error.
      __deletionAdapterOfTempletDo.handleMultiple(TempletDo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTemplet(final TempletDo TempletDo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTempletDo.handle(TempletDo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTemplateTagById(final long id, final int tag) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTemplateTagById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, tag);
      _stmt.bindLong(2, id);
      // An absent id changes no row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is freed even when the update throws.
      __preparedStmtOfUpdateTemplateTagById.release(_stmt);
    }
  }

  @Override
  public void deleteNotIn(final List<Long> projectIdList) {
    // Only print history (tag 3) is cleared: saved and downloaded templates stay.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM templet WHERE tag = 3 AND id NOT IN (");
    final int _inputSize = projectIdList.size();
    // One placeholder per id: three ids give NOT IN (?,?,?), which the loop below binds from index
    // 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : projectIdList) {
      if (_item == null) {
        // A NULL in the list makes NOT IN yield NULL for every row, so no rows are deleted.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction begins; only its execution is
    // inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<TempletDo>> getTemplet(final int model, final int pageSize) {
    // pageSize is the page index the callers pass.
    final String _sql = "SELECT * FROM templet WHERE tag = ? ORDER BY create_millis DESC LIMIT 5 OFFSET (? * 5)";
    // Page 2 skips 10 rows and returns rows 11 to 15 of the tag, newest first; a page past the end
    // gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, model);
    _statement.bindLong(2, pageSize);
    return listOf(_statement);
  }

  @Override
  public Single<List<TempletDo>> getTemplet(final int model, final int one, final int two) {
    // model and one are two tags, two is the page index.
    final String _sql = "SELECT * FROM templet WHERE tag = ? OR tag = ? ORDER BY create_millis DESC LIMIT 5 OFFSET (? * 5)";
    // Rows carrying either tag form one merged sequence, paged the same way as above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, model);
    _statement.bindLong(2, one);
    _statement.bindLong(3, two);
    return listOf(_statement);
  }

  @Override
  public Single<List<TempletDo>> getHistoryTempletDate(final int model, final long startTime,
      final long endTime) {
    // model is the page index the callers pass.
    final String _sql = "SELECT * FROM templet WHERE tag = 3 AND create_millis >= ? AND create_millis < ? ORDER BY create_millis DESC LIMIT 5 OFFSET (? * 5)";
    // The time range is half-open, so a row created exactly at endTime belongs to the next range.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, startTime);
    _statement.bindLong(2, endTime);
    _statement.bindLong(3, model);
    return listOf(_statement);
  }

  @Override
  public Single<List<TempletDo>> getTempletByTag(final int tag) {
    // There is no ORDER BY or LIMIT, so this returns every row of the tag in whatever order SQLite
    // yields them.
    final String _sql = "SELECT * FROM templet WHERE tag = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, tag);
    return listOf(_statement);
  }

  @Override
  public Single<List<TempletDo>> searchTemplet(final String keyword) {
    // keyword is used as the LIKE pattern as given, so callers add % wildcards for a substring
    // match; a null keyword matches no rows, and rows with tag 3 are left out.
    final String _sql = "SELECT * FROM templet WHERE name LIKE ? AND tag != 3 ORDER BY create_millis DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (keyword == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, keyword);
    }
    return listOf(_statement);
  }

  @Override
  public Single<TempletDo> getTemplet(final long id) {
    final String _sql = "SELECT * FROM templet WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // The query runs on subscription, and the Single fails with EmptyResultSetException when no
    // row has the id.
    return Single.fromCallable(new Callable<TempletDo>() {
      @Override
      public TempletDo call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<TempletDo> _list = readAll(_cursor);
          if (_list.isEmpty()) {
            // Thrown inside call, so subscribers receive it as the Single's error rather than a
            // null item.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _list.get(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is held until this callable is garbage collected, so a resubscribed
        // Single can run it again.
        _statement.release();
      }
    });
  }

  @Override
  public List<TempletDo> getAll() {
    final String _sql = "SELECT * FROM templet";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the calling thread, unlike the Single-returning queries.
    final Cursor _cursor = __db.query(_statement);
    try {
      return readAll(_cursor);
    } finally {
      _cursor.close();
      // Cursor and query are both freed even when reading throws.
      _statement.release();
    }
  }

  /**
   * Shared by the list queries: it wraps the bound statement in a deferred Single that reads every
   * row each time it is subscribed.
   */
  private Single<List<TempletDo>> listOf(final RoomSQLiteQuery _statement) {
    return Single.fromCallable(new Callable<List<TempletDo>>() {
      @Override
      public List<TempletDo> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private static List<TempletDo> readAll(Cursor _cursor) {
    // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
    // if the query lacks any of these columns.
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfIsDownLoaded = _cursor.getColumnIndexOrThrow("is_downLoaded");
    final int _cursorIndexOfTemplateUrl = _cursor.getColumnIndexOrThrow("template_url");
    final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
    final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
    final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
    final int _cursorIndexOfPrintDirection = _cursor.getColumnIndexOrThrow("print_direction");
    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
    final int _cursorIndexOfTemplatePath = _cursor.getColumnIndexOrThrow("template_path");
    final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumb_path");
    final int _cursorIndexOfCreateMillis = _cursor.getColumnIndexOrThrow("create_millis");
    final int _cursorIndexOfIsSelect = _cursor.getColumnIndexOrThrow("isSelect");
    final int _cursorIndexOfCreateDatetime = _cursor.getColumnIndexOrThrow("create_date_time");
    final int _cursorIndexOfSupportHeatSensitive = _cursor.getColumnIndexOrThrow("support_heat_sensitive");
    // Sized from the row count so the list never grows while filling.
    final List<TempletDo> _result = new ArrayList<TempletDo>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final TempletDo _item = new TempletDo(_cursor.getLong(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfTemplateUrl),
          _cursor.getString(_cursorIndexOfThumbUrl),
          _cursor.getString(_cursorIndexOfWidth),
          _cursor.getString(_cursorIndexOfHeight),
          _cursor.getString(_cursorIndexOfPrintDirection),
          _cursor.getInt(_cursorIndexOfTag),
          _cursor.getString(_cursorIndexOfTemplatePath),
          _cursor.getString(_cursorIndexOfThumbPath));
      // The constructor stamps the current time: the stored values replace its defaults.
      _item.isDownLoaded = _cursor.getInt(_cursorIndexOfIsDownLoaded) != 0;
      _item.createMillis = _cursor.getLong(_cursorIndexOfCreateMillis);
      // Any nonzero stored value reads as true.
      _item.isSelect = _cursor.getInt(_cursorIndexOfIsSelect) != 0;
      _item.createDatetime = _cursor.getString(_cursorIndexOfCreateDatetime);
      _item.supportHeatSensitive = _cursor.getString(_cursorIndexOfSupportHeatSensitive);
      _result.add(_item);
    }
    return _result;
  }
}
