/*
 * Holds one label template decoded from JSON, with Gson annotations mapping each server key onto a
 * field, and declares four integer codes next to the templateSign field.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

import com.google.gson.annotations.SerializedName;

public class Templet {

    public static final int SIGN_CLOUD = 1;//模版库
    public static final int SIGN_SHARE = 2;//共享模版
    public static final int SIGN_USER = 3;//用户模板
    public static final int SIGN_HISTORY = 4;
    //template
    @SerializedName("id")
    public long userTemplateId;
    /**
     * The JSON key "id" fills userTemplateId while "templateId" fills id, so each id field is
     * named after the other key.
     */
    @SerializedName("templateId")
    public long id;
    @SerializedName("templateName")
    public String name;
    @SerializedName("templateUrl")
    public String templateUrl;
    @SerializedName("thumbUrl")
    public String thumbUrl;
    /**
     * Width and height stay as the strings the server sends; a caller must parse them before doing
     * arithmetic with them.
     */
    @SerializedName("width")
    public String width;
    @SerializedName("height")
    public String height;
    @SerializedName("printDirection")
    public String printDirection;
    @SerializedName("createDatetime")
    public String createDatetime;
    @SerializedName("adaptationSns")
    public String adaptationSns;
    @SerializedName("isDownLoaded")
    public boolean isDownloaded;
    @SerializedName("paperTypeId")
    public int paperTypeId;
    @SerializedName("templateSign")
    public int templateSign;

    /**
     * Fields not set here, such as userTemplateId, adaptationSns, isDownloaded, paperTypeId and
     * templateSign, keep their defaults of 0, false or null.
     */
    public Templet(long id, String name, String templateUrl, String thumbUrl, String width, String height, String printDirection, String createDatetime) {
        this.id = id;
        this.name = name;
        this.templateUrl = templateUrl;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        this.printDirection = printDirection;
        this.createDatetime = createDatetime;
    }
}
