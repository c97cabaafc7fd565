/*
 * Holds one element's int array property before and after a change, under the given type; both
 * arrays are stored as passed, not copied.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

/**
 * An int array of one element: 30 date, 33 time.
 */
public class ArrayOperation extends Operation {
    public DragView obj;
    public int[] oldValue, newValue;

    public ArrayOperation(int oprType, DragView obj, int[] oldValue, int[] newValue) {
        super(oprType);
        this.obj = obj;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
