package com.project.aimotech.basiclib.http.api.device.dto;

/**
 * Answer of the firmware check: url of the update zip and its MD5 (hex).
 */
public class Firmware {
    private boolean update;
    private boolean force;
    private String url;
    private String md5;

    public boolean isUpdate() {
        return update;
    }

    public boolean isForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
