/*
 * Draws mPageSize dots of radius 3 dp, spaced 8 dp apart and centred in the view. setPageSize
 * remeasures the row, while setSelectedPage only redraws it.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the selected page's dot highlighted.
 */
public class PageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mPageSize;
    private int mSelectedPage;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
        // Clamps the old selection into the new range: selection 5 with 3 pages becomes 2, and
        // with 0 pages it becomes 0.
        mSelectedPage = Math.max(0, Math.min(mSelectedPage, pageSize - 1));
        requestLayout();
        invalidate();
    }

    public void setSelectedPage(int pageIndex) {
        // Not clamped, so an index outside 0 to mPageSize-1 highlights no dot.
        mSelectedPage = pageIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is one diameter per page plus the gaps between dots: 3 pages at density 2 give
        // 3*12 + 2*16 = 68 px, plus padding.
        int width = (int) (mPageSize * 2 * mRadius + Math.max(0, mPageSize - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = mPageSize * 2 * mRadius + Math.max(0, mPageSize - 1) * mGap;
        // The row is centred on the full width, ignoring padding, and x starts at the first dot's
        // centre, one radius in.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageSize; i++) {
            mPaint.setColor(i == mSelectedPage ? 0xFF2F7DE1 : 0xFFC9D1DC);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
