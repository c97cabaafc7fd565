package com.project.aimotech.phomemom110.d30.widget.gesture.view.interfaces;

import com.project.aimotech.phomemom110.d30.widget.gesture.animation.ViewPositionAnimator;

/**
 * A view that provides a {@link ViewPositionAnimator}.
 */
public interface AnimatorView {
    /**
     * Implementations return the animator that drives this view's position transitions.
     */
    ViewPositionAnimator getPositionAnimator();
}
