/*
 * Declares typeface storage: a blocking insert, reactive reads of all typefaces and of a name or
 * id by lookup, and one synchronous lookup by id.
 */
package com.project.aimotech.phomemom110.db.dao;

import com.project.aimotech.phomemom110.db.table.TypefaceDo;

import io.reactivex.Single;

import java.util.List;

public interface TypefaceDao {

    void insert(TypefaceDo typeface);

    Single<List<TypefaceDo>> getAll();

    Single<String> getName(long typefaceId);

    Single<Long> getTypeFaceId(String faceName);

    TypefaceDo getTypeFaceInfo(long typefaceId);
}
