/*
 * Lays out children at absolute offsets: each child's LayoutParams x and y are added to the left
 * and top padding, and the child keeps its measured size. onMeasure measures every child first,
 * then sizes this view to the furthest right and bottom edge of the non-GONE children plus
 * padding. onLayout places those same children at the same offsets. The LayoutParams overrides
 * make sure every child carries the nested LayoutParams type, which both passes cast to.
 */
package com.project.aimotech.editor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at the absolute x, y of its LayoutParams (negative values allowed), measured
 * from its LayoutParams size.
 */
public class PositionLayout extends ViewGroup {

    public PositionLayout(Context context) {
        this(context, null);
    }

    public PositionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured before the loop below reads getMeasuredWidth and
        // getMeasuredHeight.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Without an exact size from the parent, the layout wraps its children.
        int maxRight = 0;
        // Both maxima start at 0, so with no visible children only padding and the minimum remain;
        // a child at x -20 with width 50 counts as a right edge of 30.
        int maxBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxRight = Math.max(maxRight, lp.x + child.getMeasuredWidth());
                maxBottom = Math.max(maxBottom, lp.y + child.getMeasuredHeight());
            }
        }
        // Content 100 with padding 8 and 8 gives 116; under an AT_MOST 80 spec,
        // resolveSizeAndState returns 80 with the too-small flag set.
        maxRight = Math.max(maxRight + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxBottom = Math.max(maxBottom + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(maxRight, widthMeasureSpec, 0),
                resolveSizeAndState(maxBottom, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Adding the same padding that onMeasure added keeps the measured size in step
                // with where children land; a negative x puts the child partly past the left edge.
                int left = getPaddingLeft() + lp.x;
                int top = getPaddingTop() + lp.y;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes addView convert foreign params through generateLayoutParams, so
        // the casts in both passes hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // This layout does not scroll, so children show their pressed state at once.
        return false;
    }

    /**
     * x and y are the child's left and top inside the padding.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Both default to 0, and XML attributes do not set them, so new params put the child at
         * the padding's top left corner.
         */
        public int x, y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Params of another type keep only width and height, and x and y stay 0.
            if (source instanceof LayoutParams) {
                x = ((LayoutParams) source).x;
                y = ((LayoutParams) source).y;
            }
        }
    }
}
