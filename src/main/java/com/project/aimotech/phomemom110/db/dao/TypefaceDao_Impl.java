/*
 * Persists and looks up typeface rows, each holding an id, a name and a sort id, in the typeface
 * table. insert writes through a replace-on-conflict adapter inside a transaction. getAll, getName
 * and getTypeFaceId bind their arguments at once but run the query only when the returned Single
 * is subscribed. getTypeFaceInfo queries and returns immediately on the calling thread. The Single
 * lookups report a missing row as an EmptyResultSetException error, whereas getTypeFaceInfo
 * returns null.
 */
package com.project.aimotech.phomemom110.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.db.table.TypefaceDo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TypefaceDao_Impl implements TypefaceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTypefaceDo;

  public TypefaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTypefaceDo = new EntityInsertionAdapter<TypefaceDo>(__db) {
      @Override
      public String createQuery() {
        // bind fills the placeholders in column order: 1 is TypefaceId, 2 is TypefaceName and 3 is
        // SortId. A conflicting row is replaced rather than raising a constraint error.
        return "INSERT OR REPLACE INTO `typeface`(`TypefaceId`,`TypefaceName`,`SortId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TypefaceDo value) {
        stmt.bindLong(1, value.typefaceId);
        if (value.typefaceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.typefaceName);
        }
        stmt.bindLong(3, value.sortId);
      }
    };
  }

  @Override
  public void insert(final TypefaceDo typeface) {
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    try {
      __insertionAdapterOfTypefaceDo.insert(typeface);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<TypefaceDo>> getAll() {
    // There is no ORDER BY, so the list follows whatever row order SQLite returns. The statement
    // is shared across subscriptions and released when the callable is finalized.
    final String _sql = "SELECT * FROM typeface";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<TypefaceDo>>() {
      @Override
      public List<TypefaceDo> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTypefaceId = _cursor.getColumnIndexOrThrow("TypefaceId");
          final int _cursorIndexOfTypefaceName = _cursor.getColumnIndexOrThrow("TypefaceName");
          final int _cursorIndexOfSortId = _cursor.getColumnIndexOrThrow("SortId");
          // The list is presized from the cursor count. An empty table yields an empty list rather
          // than an error.
          final List<TypefaceDo> _result = new ArrayList<TypefaceDo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TypefaceDo _item;
            final long _tmpTypefaceId;
            _tmpTypefaceId = _cursor.getLong(_cursorIndexOfTypefaceId);
            final String _tmpTypefaceName;
            _tmpTypefaceName = _cursor.getString(_cursorIndexOfTypefaceName);
            final long _tmpSortId;
            _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
            _item = new TypefaceDo(_tmpTypefaceId,_tmpTypefaceName,_tmpSortId);
            _result.add(_item);
          }
          return _result;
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

  @Override
  public Single<String> getName(final long typefaceId) {
    // SQLite matches column names case-insensitively, so typefaceId and typefaceName here refer to
    // the TypefaceId and TypefaceName columns written by insert.
    final String _sql = "SELECT typefaceName FROM typeface where typefaceId=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound now, at call time, so every later subscription queries the same id.
    _statement.bindLong(_argIndex, typefaceId);
    return Single.fromCallable(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final String _result;
          // Only the first matching row is read, and column 0 is the single selected column.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          // A missing row and a row whose name is NULL both end as EmptyResultSetException on the
          // Single's error path, because an RxJava 2 Single cannot emit null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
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

  @Override
  public TypefaceDo getTypeFaceInfo(long typefaceId) {
    final String _sql = "SELECT * FROM typeface where typefaceId=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, typefaceId);
    // Runs on the calling thread with no Single wrapper, so it blocks until the query finishes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTypefaceId = _cursor.getColumnIndexOrThrow("TypefaceId");
      final int _cursorIndexOfTypefaceName = _cursor.getColumnIndexOrThrow("TypefaceName");
      final int _cursorIndexOfSortId = _cursor.getColumnIndexOrThrow("SortId");
      final TypefaceDo _result;
      // Only the first row is read. When no row matches, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpTypefaceId;
        _tmpTypefaceId = _cursor.getLong(_cursorIndexOfTypefaceId);
        final String _tmpTypefaceName;
        _tmpTypefaceName = _cursor.getString(_cursorIndexOfTypefaceName);
        final long _tmpSortId;
        _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
        _result = new TypefaceDo(_tmpTypefaceId,_tmpTypefaceName,_tmpSortId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here because no Single holds on to it.
      _statement.release();
    }
  }

  @Override
  public Single<Long> getTypeFaceId(final String faceName) {
    final String _sql = "SELECT typefaceId FROM typeface where typefaceName=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null faceName binds SQL NULL. Because typefaceName = NULL is never true, the Single then
    // fails with EmptyResultSetException.
    if (faceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, faceName);
    }
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // A NULL id in the first row is treated the same as no row, and both cases raise the
            // error below.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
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
}
