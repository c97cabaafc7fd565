package com.project.aimotech.editor.state;

/**
 * Saved form of an element. x and y are the content's left and top in dots; width and height are
 * the content size in dots, or WRAP_CONTENT (-2) for a view that wraps its content.
 */
public class State {
    public int type;
    public int x, y, width, height;
    public int degree;
}
