/*
 * Read-only id and text of a word, with no setters, so only reflection fills them.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

/**
 * A popular search word.
 */
public class HotPropertyValue {
    private long id;
    private String value;

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
