package com.project.aimotech.editor.abs;

/**
 * Marker for the content an element shows (see DragView.getView).
 */
public interface IView {
}
