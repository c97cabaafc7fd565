package com.project.aimotech.editor.operation;

/**
 * One undoable step. oprType tells EditorLayout's undo and redo how to read it.
 */
public abstract class Operation {
    public int oprType;

    public Operation(int oprType) {
        this.oprType = oprType;
    }
}
