/*
 * Writes and reads typeface sort rows, each holding a sort id and a name, in the typefaceSort
 * table. insertAll sends the whole list through a replace-on-conflict adapter in one transaction
 * on the calling thread. getAll returns a Single whose query runs on each subscription and maps
 * every row to a TypefaceSortDo.
 */
package com.project.aimotech.phomemom110.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.db.table.TypefaceSortDo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TypefaceSortDao_Impl implements TypefaceSortDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTypefaceSortDo;

  public TypefaceSortDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTypefaceSortDo = new EntityInsertionAdapter<TypefaceSortDo>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes sortId and placeholder 2 takes sortName, which becomes NULL when it
        // is null. A conflicting row is replaced instead of failing.
        return "INSERT OR REPLACE INTO `typefaceSort`(`SortId`,`SortName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TypefaceSortDo value) {
        stmt.bindLong(1, value.sortId);
        if (value.sortName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sortName);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<TypefaceSortDo> list) {
    __db.beginTransaction();
    try {
      // The adapter inserts the list element by element inside the one transaction. If any element
      // throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
      // For example, a three-item list that fails on its third item leaves no new rows.
      __insertionAdapterOfTypefaceSortDo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<TypefaceSortDo>> getAll() {
    final String _sql = "SELECT * FROM typefaceSort";
    // The statement is acquired once, shared by every subscription, and released only when the
    // callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<TypefaceSortDo>>() {
      @Override
      public List<TypefaceSortDo> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSortId = _cursor.getColumnIndexOrThrow("SortId");
          final int _cursorIndexOfSortName = _cursor.getColumnIndexOrThrow("SortName");
          // The list is presized from the cursor count. An empty table yields an empty list, not
          // an error.
          final List<TypefaceSortDo> _result = new ArrayList<TypefaceSortDo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TypefaceSortDo _item;
            final long _tmpSortId;
            _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
            final String _tmpSortName;
            _tmpSortName = _cursor.getString(_cursorIndexOfSortName);
            _item = new TypefaceSortDo(_tmpSortId,_tmpSortName);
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
