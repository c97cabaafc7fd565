package com.project.aimotech.basiclib.http.api.resource.dto;

import java.util.List;

/**
 * A search filter (e.g. a style) and the values it offers; search takes the ids of the chosen
 * values.
 */
public class PropertyFilterGroup {
    private long id;
    private String name;
    private List<PropertyValue> values;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PropertyValue> getValues() {
        return values;
    }

    public static class PropertyValue {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
