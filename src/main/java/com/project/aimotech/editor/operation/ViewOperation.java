/*
 * Holds one undoable add or remove of several drag views; oprType tells which.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

import java.util.Set;

/**
 * Views added (0) or removed (1).
 */
public class ViewOperation extends Operation {
    public Set<DragView> objs;

    public ViewOperation(int oprType, Set<DragView> objs) {
        super(oprType);
        this.objs = objs;
    }
}
