/*
 * Draws a bar in the text colour along the bottom edge of a text view and keeps room for it in the
 * bottom padding. init converts 1dp to pixels and adds it to the bottom padding. getPaddingBottom
 * and setPadding hide that extra height from callers, and onDraw paints the bar over the reserved
 * strip after the text.
 */
package com.project.aimotech.phomemom110.d30.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class UnderLineTextView extends TextView {

    private final Paint mPaint = new Paint();
    private int mUnderlineHeight = 0;

    public UnderLineTextView(Context context) {
        this(context, null);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // 1dp is converted to pixels with the display metrics, so the bar keeps the same physical
        // height across screen densities.
        mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // super.setPadding and super.getPaddingBottom are used directly, because the overrides
        // would subtract or add the bar height a second time.
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), super.getPaddingBottom() + mUnderlineHeight);
    }

    @Override
    public int getPaddingBottom() {
        // Reports the bottom padding without the bar, matching what setPadding takes.
        return super.getPaddingBottom() - mUnderlineHeight;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The bar height is added to the given bottom; getPaddingBottom() reports it without the bar.
        // Calls made before init add 0.
        super.setPadding(left, top, right, bottom + mUnderlineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the default colour of the colour list, so the bar does not follow pressed or
        // disabled states.
        mPaint.setColor(getTextColors().getDefaultColor());
        // The bar fills the bottom mUnderlineHeight pixels across the full width, padding
        // included.
        canvas.drawRect(0, getHeight() - mUnderlineHeight, getWidth(), getHeight(), mPaint);
    }
}
