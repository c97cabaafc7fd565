package com.project.aimotech.phomemom110.d30.widget.gesture.animation;

/**
 * The position animator an AnimatorView hands out. No view of the app implements AnimatorView.
 */
public class ViewPositionAnimator {
}
