package com.project.aimotech.phomemom110.d30.widget.gesture;

/**
 * The gesture controller a GestureView hands out. No view of the app implements GestureView.
 */
public class GestureController {
}
