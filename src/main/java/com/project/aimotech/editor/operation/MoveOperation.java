/*
 * Holds one x and y offset shared by a whole set of drag views, always under the fixed TYPE
 * instead of a caller-supplied type.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.dragview.DragView;

import java.util.Set;

/**
 * Views moved together by one offset.
 */
public class MoveOperation extends Operation {
    public static final int TYPE = 0x11101;

    public Set<DragView> objs;
    public float offsetX, offsetY;

    public MoveOperation(Set<DragView> objs, float offsetX, float offsetY) {
        super(TYPE);
        this.objs = objs;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
