/*
 * Read-only update answer. Fields absent from the parsed data keep Java defaults: false for update
 * and force, null for the strings, and 0 for appVersionId.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

/**
 * Answer of the app update check.
 */
public class App {
    private boolean update;
    private boolean force;
    private String updateLog;
    private String appName;
    private String url;
    private long appVersionId;

    public boolean isUpdate() {
        return update;
    }

    public boolean isForce() {
        return force;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    public long getAppVersionId() {
        return appVersionId;
    }
}
