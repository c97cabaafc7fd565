package com.project.aimotech.phomemom110.d30.widget.gesture.view.interfaces;

import android.graphics.RectF;

/**
 * A view that can be clipped to the given rectangle.
 */
public interface ClipView {
    /**
     * Implementations clip to rectF and receive the screen opacity alongside it.
     */
    void clipView(RectF rectF, float screenOpacity);
}
