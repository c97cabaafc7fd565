/*
 * A font entry holding its id, its display name and the id of the sort it belongs to, as in
 * TypefaceSortDo.
 */
package com.project.aimotech.phomemom110.db.table;

public class TypefaceDo {

    public long sortId;
    public long typefaceId;
    public String typefaceName;

    public TypefaceDo(long typefaceId, String typefaceName, long sortId) {
        this.typefaceId = typefaceId;
        this.typefaceName = typefaceName;
        this.sortId = sortId;
    }
}
