package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;

import com.project.aimotech.editor.dragview.DragView;

/**
 * Base of panels that act on the current selection through the editor rather than on the
 * properties of one element, so they have nothing to show for an element.
 */
public abstract class ControlGroup extends Group {

    public ControlGroup(Context context) {
        super(context);
    }

    @Override
    public void showProperty(DragView dragView) {
    }
}
