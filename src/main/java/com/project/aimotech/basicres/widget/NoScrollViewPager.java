/*
 * A `ViewPager` whose swiping can be switched off with `setScroll`; `isScroll` starts false, so
 * swiping is off until `setScroll(true)`. While off, the pager never intercepts touches, so its
 * children still get their events. Any touch that reaches the pager itself is consumed.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    private boolean isScroll;

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }


    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        // Never intercepting while scrolling is off keeps taps and clicks flowing to the page
        // content.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        }
        return true; // 禁止滑动时直接消费事件
    }
}
