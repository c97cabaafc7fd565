package com.project.aimotech.phomemom110.d30.widget.gesture.view.interfaces;

import android.graphics.RectF;

/**
 * A view whose bounds can be clipped to the given rectangle.
 */
public interface ClipBounds {
    /**
     * Implementations limit their visible bounds to the given rectangle.
     */
    void clipBounds(RectF bounds);
}
