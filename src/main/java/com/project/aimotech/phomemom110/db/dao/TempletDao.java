/*
 * Declares template data access: reactive reads of template lists by model, tag, date range,
 * keyword or id; blocking inserts, deletes and a tag update; and a getAll that returns a plain
 * list.
 */
package com.project.aimotech.phomemom110.db.dao;

import com.project.aimotech.phomemom110.db.table.TempletDo;

import io.reactivex.Single;

import java.util.List;

public interface TempletDao {

    Single<List<TempletDo>> getTemplet(int model, int pageSize);

    Single<List<TempletDo>> getTemplet(int model, int one, int two);

    Single<List<TempletDo>> getHistoryTempletDate(int model, long startTime, long endTime);

    void updateTemplateTagById(long id, int tag);

    Single<List<TempletDo>> getTempletByTag(int tag);

    Single<TempletDo> getTemplet(long id);

    void insert(TempletDo TempletDo);

    void insertAll(TempletDo... users);

    void delete(List<TempletDo> TempletDo);

    void deleteNotIn(List<Long> projectIdList);

    void deleteTemplet(TempletDo TempletDo);

    Single<List<TempletDo>> searchTemplet(String keyword);

    /**
     * Returns a List rather than a Single, so the query blocks the calling thread.
     */
    List<TempletDo> getAll();

}
