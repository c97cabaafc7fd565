package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

/**
 * A float property of one element (grid row or column removed, line width, dash width).
 */
public class FloatOperation extends Operation {
    public DragView obj;
    public float oldValue, newValue;

    public FloatOperation(int oprType, DragView obj, float oldValue, float newValue) {
        super(oprType);
        this.obj = obj;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
