/*
 * Declares typeface sort storage: a blocking batch insert and a reactive read of every sort.
 */
package com.project.aimotech.phomemom110.db.dao;

import com.project.aimotech.phomemom110.db.table.TypefaceSortDo;

import io.reactivex.Single;

import java.util.List;

public interface TypefaceSortDao {

    void insertAll(List<TypefaceSortDo> list);

    Single<List<TypefaceSortDo>> getAll();
}
