/*
 * A ScrollView that neither intercepts nor handles touches, so dragging cannot scroll it and touch
 * events go to its children; its four constructors only pass through to ScrollView.
 */
package com.project.aimotech.phomemom110.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UnScrollView extends ScrollView {
    public UnScrollView(Context context) {
        super(context);
    }

    public UnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UnScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the scroll view never takes over a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
