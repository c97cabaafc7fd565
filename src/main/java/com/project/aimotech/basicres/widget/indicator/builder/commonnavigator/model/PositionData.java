package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.model;

/**
 * Where a title sits in the navigator: its bounds and the horizontal extent of its text.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
