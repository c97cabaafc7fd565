package com.project.aimotech.editor;

/**
 * A child view of a DragView that turns with it.
 */
public interface Dragging {
    /**
     * Turns by 90 degrees.
     */
    void rotate();

    /**
     * Turns by the given degrees (a multiple of 90).
     */
    void rotate(int degree);
}
