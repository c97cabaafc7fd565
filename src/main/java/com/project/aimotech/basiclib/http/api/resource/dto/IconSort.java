/*
 * Read-only id and name of an icon group; it holds no icons itself.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

/**
 * A group of icons.
 */
public class IconSort {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
