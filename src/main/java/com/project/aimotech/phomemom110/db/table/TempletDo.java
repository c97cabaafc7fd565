/*
 * Holds one label template's metadata, remote URLs, local file paths and a tag saying where the
 * record comes from. Both factory methods build a cloud-tagged record from a Templet received over
 * HTTP, leaving the local paths null until something stores the files.
 */
package com.project.aimotech.phomemom110.db.table;

import com.project.aimotech.basiclib.http.api.resource.dto.Templet;

public class TempletDo {
    /** 已保存 */
    public static final int TAG_SAVED = 0x000;
    /** 已下载 */
    public static final int TAG_DOWNLOADED = 0x001;
    /** 云端 */
    public static final int TAG_CLOUD = 0x002;
    /** 打印历史标签 */
    public static final int TAG_HISTORY = 0x003;

    /** 已上传已保存 */
    public static final int TAG_SAVED_UPLOADED = 0x170;
    /** 已上传已下载 */
    public static final int TAG_DOWNLOADED_UPLOADED = 0x171;

    /**
     * Tag values for failed uploads, one for saved and one for downloaded records, next to the
     * uploaded tags above.
     */
    public static final int TAG_SAVED_UPLOADED_FAIL = 0x186;
    public static final int TAG_DOWNLOADED_UPLOADED_FAIL = 0x187;

    public long id;
    public String name;
    public String templateUrl;
    public String thumbUrl;
    public String width;
    public String height;
    public String printDirection;
    public boolean isDownLoaded;
    /**
     * -1 means no tag assigned; the constructor always overwrites it with its tag argument.
     */
    public int tag = -1;
    public String supportHeatSensitive;

    public String templatePath;
    public String thumbPath;
    public String createDatetime;
    public long createMillis;
    public boolean isSelect;

    /**
     * isDownLoaded is always set true and createMillis is stamped with the current time, whatever
     * the arguments.
     */
    public TempletDo(long id, String name, String templateUrl,
                     String thumbUrl, String width, String height,
                     String printDirection, int tag, String templatePath, String thumbPath) {
        this.id = id;
        this.name = name;
        this.isDownLoaded = true;
        this.templateUrl = templateUrl;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        this.printDirection = printDirection;
        this.tag = tag;
        this.templatePath = templatePath;
        this.thumbPath = thumbPath;
        this.createMillis = System.currentTimeMillis();
    }

    public static TempletDo templet2Do(Templet templet) {
        return new TempletDo(
                templet.id,
                templet.name,
                templet.templateUrl,
                templet.thumbUrl,
                templet.width,
                templet.height,
                templet.printDirection,
                TAG_CLOUD,
                null,
                null);
    }

    /**
     * When the template is marked SIGN_USER, its userTemplateId is written into id on the
     * passed-in Templet itself, so the caller's object changes too; otherwise the result matches
     * templet2Do.
     */
    public static TempletDo TempletWithSign2Do(Templet templet) {
        if(templet.templateSign == Templet.SIGN_USER){
           templet.id = templet.userTemplateId;
        }
        return new TempletDo(
                templet.id,
                templet.name,
                templet.templateUrl,
                templet.thumbUrl,
                templet.width,
                templet.height,
                templet.printDirection,
                TAG_CLOUD,
                null,
                null);
    }
}
