/*
 * Data holder for a series and its papers. Only labelPagers and selected can be changed after
 * construction, so a caller can replace the paper list and mark the chosen series.
 */
package com.project.aimotech.basiclib.http.api.d30.dto;

import java.util.List;

/**
 * A series of label papers; width and height are mm as text.
 */
public class LabelSpec {
    private long id;
    private String name;
    private String width;
    private String height;
    /**
     * Null when nothing set it. The getter returns this list itself, not a copy, so edits made
     * through it change the spec.
     */
    private List<LabelPager> labelPagers;
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public List<LabelPager> getLabelPagers() {
        return labelPagers;
    }

    public void setLabelPagers(List<LabelPager> labelPagers) {
        this.labelPagers = labelPagers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
