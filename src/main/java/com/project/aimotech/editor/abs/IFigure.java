package com.project.aimotech.editor.abs;

/**
 * A shape: 1 rectangle, 2 rounded rectangle, 3 oval, 4 circle; filled or outlined with a line
 * width in mm.
 */
public interface IFigure extends IView {
    void setFigure(int figure);

    int getFigure();

    void toggleFill();

    boolean isFill();

    void setLineWidth(float lineWidth);

    float getLineWidth();
}
