/*
 * Gesture listener that, on a confirmed single tap, notifies an optional LabelFuncCloseListener
 * and then returns the base class's default result.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.interfaces;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnLabelGestureListener extends GestureDetector.SimpleOnGestureListener {


    /**
     * Null until setListener is called, and taps notify no one while it is null.
     */
    private LabelFuncCloseListener listener;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (listener != null) {
            listener.onFuncClose();
        }
        return super.onSingleTapConfirmed(e);
    }

    public void setListener(LabelFuncCloseListener listener) {
        this.listener = listener;
    }
}
