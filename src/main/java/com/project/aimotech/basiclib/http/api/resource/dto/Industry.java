/*
 * Holds one template group decoded from JSON, with Gson annotations mapping the server's
 * templateGroup keys onto short field names; a group can nest child groups of the same type.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Industry {
    @SerializedName("templateGroupId")
    public long id;

    @SerializedName("templateGroupName")
    public String name;

    @SerializedName("thumbUrl")
    public String url;

    @SerializedName("parentId")
    public long parentId;

    public boolean isSelected = false;

    @SerializedName("templateGroupList")
    public List<Industry> childTemplateList;//child data

    public Industry(long id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to another Industry only when the ids match; names, URLs, selection and children
        // are not compared.
        return o instanceof Industry && ((Industry)o).id == id;
    }
}
