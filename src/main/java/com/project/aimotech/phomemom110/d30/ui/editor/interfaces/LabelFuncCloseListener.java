/*
 * Single-method callback that OnLabelGestureListener invokes on a confirmed single tap.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.interfaces;

public interface LabelFuncCloseListener {

    void onFuncClose();

}
