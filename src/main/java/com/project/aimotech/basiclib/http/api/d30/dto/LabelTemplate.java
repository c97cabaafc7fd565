/*
 * Holds one template screenshot entry: an id plus the screenshot's url, image id and name, each a
 * string passed through a plain getter and setter.
 */
package com.project.aimotech.basiclib.http.api.d30.dto;

public class LabelTemplate {

    private String id;
    private String screenShotUrl;
    /**
     * The image id is a string here, while HistoryLabel keeps screenShotImgId as a long, so
     * copying a value between them needs a conversion.
     */
    private String screenShotImgId;
    private String screenShotName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenShotUrl() {
        return screenShotUrl;
    }

    public void setScreenShotUrl(String screenShotUrl) {
        this.screenShotUrl = screenShotUrl;
    }

    public String getScreenShotImgId() {
        return screenShotImgId;
    }

    public void setScreenShotImgId(String screenShotImgId) {
        this.screenShotImgId = screenShotImgId;
    }

    public String getScreenShotName() {
        return screenShotName;
    }

    public void setScreenShotName(String screenShotName) {
        this.screenShotName = screenShotName;
    }
}
