/*
 * Holds a single String value for a tutorial video, which is read and written only through its
 * getter and setter.
 */
package com.project.aimotech.basiclib.http.api.device.dto;

public class TutorialVideo {
    /**
    * 纸类教程视频
    */
    private String paperTutrial;

    public String getPaperTutrial() {
        return paperTutrial;
    }

    public void setPaperTutrial(String paperTutrial) {
        this.paperTutrial = paperTutrial;
    }
}
