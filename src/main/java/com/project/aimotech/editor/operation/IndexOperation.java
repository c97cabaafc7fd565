package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

/**
 * A value at an index of one element: 20 row height, 21 column width.
 */
public class IndexOperation extends Operation {
    public DragView obj;
    public int index;
    public float oldValue, newValue;

    public IndexOperation(int oprType, DragView obj, int index, float oldValue, float newValue) {
        super(oprType);
        this.obj = obj;
        this.index = index;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
