/*
 * A font sort, its id and name, referenced by TypefaceDo.sortId.
 */
package com.project.aimotech.phomemom110.db.table;

public class TypefaceSortDo {

    public long sortId;
    public String sortName;

    public TypefaceSortDo(long sortId, String sortName) {
        this.sortId = sortId;
        this.sortName = sortName;
    }
}
