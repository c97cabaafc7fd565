/*
 * Plain mutable record for one label template: its local and remote file locations, name, width
 * and height kept as text, a check flag and a tag category.
 */
package com.project.aimotech.phomemom110.d30.db.table;

public class Template {

    public long id;
    public long createMillis;
    public int tag;
    public String thumbPath;
    public String templatePath;
    public String name;
    public String templateUrl;
    public String thumbUrl;
    public String width;
    public String height;
    public boolean isCheck;

    /**
     * Values meant for tag; nothing in this class checks that tag holds one of them.
     */
    public static final int TAG_SAVED = 1;
    public static final int TAG_DOWNLOADED = 2;
    public static final int TAG_CLOUD = 3;
    public static final int TAG_PRINT_HISTORY = 4;
}
