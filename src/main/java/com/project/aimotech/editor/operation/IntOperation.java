package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

/**
 * An int property of one element (barcode format, text position, error correction, grid row or
 * column added, colour mode, line style, figure, date and time formats, day offset).
 */
public class IntOperation extends Operation {
    public DragView obj;
    public int oldValue, newValue;

    public IntOperation(int oprType, DragView obj, int oldValue, int newValue) {
        super(oprType);
        this.obj = obj;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
