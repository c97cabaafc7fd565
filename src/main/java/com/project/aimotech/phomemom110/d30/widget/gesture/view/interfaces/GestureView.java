package com.project.aimotech.phomemom110.d30.widget.gesture.view.interfaces;

import com.project.aimotech.phomemom110.d30.widget.gesture.GestureController;

/**
 * A view controlled by a {@link GestureController}.
 */
public interface GestureView {
    /**
     * Implementations expose the controller that handles gestures for this view.
     */
    GestureController getController();
}
