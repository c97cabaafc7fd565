/*
 * Group of fonts fixed by its constructor. Typeface here is this package's own font entry, not
 * Android's graphics class. The list given to the constructor is kept and returned itself, so
 * later changes to it show through getList.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

import java.util.List;

/**
 * A group of fonts.
 */
public class TypefaceSort {
    private long id;
    private String name;
    private List<Typeface> list;

    public TypefaceSort(long id, String name, List<Typeface> list) {
        this.id = id;
        this.name = name;
        this.list = list;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Typeface> getList() {
        return list;
    }
}
