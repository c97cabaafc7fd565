/*
 * Declares user industry storage: a blocking batch insert, a blocking clear of all rows, and a
 * reactive read of industry ids.
 */
package com.project.aimotech.phomemom110.db.dao;

import com.project.aimotech.phomemom110.db.table.UserIndustryDo;

import io.reactivex.Single;

import java.util.List;

public interface UserIndustryDao {

    void insertAll(List<UserIndustryDo> list);

    void deleteAll();

    Single<List<Long>> getAll();
}
