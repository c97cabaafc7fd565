package com.project.aimotech.editor.abs;

/**
 * A line: style 1 solid, 2 dashed, with the dash length in dots.
 */
public interface ILine extends IView {
    void setLineStyle(int style);

    int getLineStyle();

    void setDashWidth(float width);

    float getDashWidth();
}
