/*
 * Plain bean holding one facial entry's numeric id, display name and URL, with private fields
 * reached only through getters and setters; until set, the id is 0 and both strings are null.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

public class Facial {
    private long facialId;
    private String facialName;
    private String facialUrl;

    public long getFacialId() {
        return facialId;
    }

    public void setFacialId(long facialId) {
        this.facialId = facialId;
    }

    public String getFacialName() {
        return facialName;
    }

    public void setFacialName(String facialName) {
        this.facialName = facialName;
    }

    public String getFacialUrl() {
        return facialUrl;
    }

    public void setFacialUrl(String facialUrl) {
        this.facialUrl = facialUrl;
    }
}
