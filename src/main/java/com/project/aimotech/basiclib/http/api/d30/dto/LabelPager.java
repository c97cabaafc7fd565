/*
 * Data holder for one paper of a series, with no setters for the server's fields, so only
 * reflection, as a JSON parser uses, can fill them. selected is the one mutable field, for marking
 * the chosen paper in a list. Numbers are text, and offsets sit beside the size, so a caller must
 * parse each one before drawing or measuring.
 */
package com.project.aimotech.basiclib.http.api.d30.dto;

/**
 * One label paper of a series; sizes and offsets are mm as text. layoutType 0 single, 1 two
 * columns, 2 top and bottom.
 */
public class LabelPager {
    private long id;
    private long groupId;
    private String name;
    private String width;
    private String height;
    private String topOffset;
    private String bottomOffset;
    private String leftOffset;
    private String rightOffset;
    private String middleOffset;
    private String thumbUrl;
    private String backgroundUrl;
    private int paperTypeId;
    private int layoutType;
    /**
     * Not one of the paper's properties; it starts false and changes only through setSelected.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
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

    public String getTopOffset() {
        return topOffset;
    }

    public String getBottomOffset() {
        return bottomOffset;
    }

    public String getLeftOffset() {
        return leftOffset;
    }

    public String getRightOffset() {
        return rightOffset;
    }

    public String getMiddleOffset() {
        return middleOffset;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public int getPaperTypeId() {
        return paperTypeId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
