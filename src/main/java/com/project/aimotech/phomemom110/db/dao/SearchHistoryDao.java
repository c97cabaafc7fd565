/*
 * Declares search history storage: a blocking insert and delete, plus a reactive read of saved
 * entries.
 */
package com.project.aimotech.phomemom110.db.dao;

import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;

import io.reactivex.Single;

import java.util.List;

public interface SearchHistoryDao {

    void insert(SearchHistoryDo searchHistoryDo);

    void delete(SearchHistoryDo user);

    Single<List<SearchHistoryDo>> getAll();
}
