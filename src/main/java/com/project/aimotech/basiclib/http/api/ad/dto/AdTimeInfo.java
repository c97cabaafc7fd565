package com.project.aimotech.basiclib.http.api.ad.dto;

/**
 * How often the banner was shown on a day (currentTime is the day of month); kept as JSON in
 * the preferences.
 */
public class AdTimeInfo {
    private int currentTime;
    private int num;

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
