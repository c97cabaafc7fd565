package com.project.aimotech.editor.struct;

/**
 * A node of UndoStack's doubly linked list.
 */
class UndoNode<T> {
    T item;
    UndoNode<T> prev, next;
}
