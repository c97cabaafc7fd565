/*
 * Read-only icon entry; FileManager.getIconFile(long) maps the same kind of id to a local PNG
 * path.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

/**
 * An icon of the material library.
 */
public class Icon {
    private long id;
    private String name;
    private String url;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
