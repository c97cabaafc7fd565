/*
 * Keeps the user's industry rows in the userIndustry table. insertAll writes a list through a
 * replace-on-conflict adapter, and deleteAll clears the table through a shared prepared statement.
 * Each runs in its own transaction on the calling thread. getAll returns a Single that reads only
 * the IndustryId column when subscribed. Calling deleteAll and then insertAll replaces the whole
 * set, but in two separate transactions.
 */
package com.project.aimotech.phomemom110.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.project.aimotech.phomemom110.db.table.UserIndustryDo;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class UserIndustryDao_Impl implements UserIndustryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserIndustryDo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserIndustryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserIndustryDo = new EntityInsertionAdapter<UserIndustryDo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `userIndustry`(`IndustryId`,`IndustryName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserIndustryDo value) {
        stmt.bindLong(1, value.industryId);
        if (value.industryName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.industryName);
        }
      }
    };
    // The DELETE is compiled once and handed out through acquire and release, so repeated
    // deleteAll calls reuse the same statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userIndustry";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<UserIndustryDo> list) {
    __db.beginTransaction();
    try {
      // All rows share one transaction, so a failure on any element rolls back the entire list.
      __insertionAdapterOfUserIndustryDo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so clearing an empty table simply deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally after endTransaction, so the shared statement is returned even
      // when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<List<Long>> getAll() {
    final String _sql = "SELECT IndustryId FROM userIndustry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // A NULL IndustryId becomes a null element, so code that unboxes the list can meet a
            // NullPointerException.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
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
