/*
 * Stores and reads search history rows in the searchhistory table through the RoomDatabase passed
 * to the constructor. The constructor builds one insert adapter and one delete adapter, and each
 * binds entity fields to statement placeholders. insert and delete run an adapter inside a
 * transaction on the calling thread. getAll waits to run its query until the returned Single is
 * subscribed.
 */
package com.project.aimotech.phomemom110.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSearchHistoryDo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSearchHistoryDo;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistoryDo = new EntityInsertionAdapter<SearchHistoryDo>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a key or unique constraint is replaced instead of raising a
        // constraint error; placeholder 1 takes value and placeholder 2 takes time.
        return "INSERT OR REPLACE INTO `searchhistory`(`value`,`time_long`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryDo value) {
        // A null value is bound as SQL NULL through bindNull instead of being passed to
        // bindString.
        if (value.value == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.value);
        }
        stmt.bindLong(2, value.time);
      }
    };
    this.__deletionAdapterOfSearchHistoryDo = new EntityDeletionOrUpdateAdapter<SearchHistoryDo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only on value, so every row with the same text is deleted whatever its
        // time. A null value binds NULL, and NULL = NULL is not true in SQL, so that call deletes
        // nothing.
        return "DELETE FROM `searchhistory` WHERE `value` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryDo value) {
        if (value.value == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.value);
        }
      }
    };
  }

  @Override
  public void insert(final SearchHistoryDo searchHistoryDo) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchHistoryDo.insert(searchHistoryDo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SearchHistoryDo user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSearchHistoryDo.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<SearchHistoryDo>> getAll() {
    // Returns the newest entries first, capped at 20. With 25 rows timed 1 to 25, the list holds
    // times 25 down to 6.
    final String _sql = "SELECT * FROM searchhistory order by time_long desc limit 20";
    // The statement is acquired once here and shared by every subscription to the returned Single.
    // It is released only when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<SearchHistoryDo>>() {
      @Override
      public List<SearchHistoryDo> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time_long");
          final List<SearchHistoryDo> _result = new ArrayList<SearchHistoryDo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SearchHistoryDo _item;
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item = new SearchHistoryDo(_tmpValue);
            _item.time = _cursor.getLong(_cursorIndexOfTime);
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
}
