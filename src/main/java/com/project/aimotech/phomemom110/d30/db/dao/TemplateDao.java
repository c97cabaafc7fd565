package com.project.aimotech.phomemom110.d30.db.dao;

import com.project.aimotech.phomemom110.d30.db.table.Template;

import java.util.List;

import io.reactivex.Single;

public interface TemplateDao {

    /**
     * Inserts the row, or replaces the one with the same id (a label saved again keeps its id).
     */
    void insert(Template template);

    void deleteTemplates(List<Template> templates);

    /**
     * Rows with this tag, newest first.
     */
    Single<List<Template>> getSavedTemplateByTag(int tag);
}
