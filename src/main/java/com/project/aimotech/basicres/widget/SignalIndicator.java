/*
 * Maps an RSSI in dBm to 0 to 4 lit bars in setRssi, then draws four bottom-aligned bars, the lit
 * ones green, in a view that is 16 dp square unless the layout sizes it otherwise.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bluetooth signal strength as four bars of rising height; the stronger the RSSI (dBm), the more
 * bars are lit.
 */
public class SignalIndicator extends View {

    private static final int BAR_COUNT = 4;
    /** Lowest RSSI that lights 1, 2, 3 and 4 bars. */
    private static final int[] LEVELS = {-90, -80, -70, -60};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBars;

    public SignalIndicator(Context context) {
        this(context, null);
    }

    public SignalIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRssi(int rssi) {
        int bars = 0;
        for (int level : LEVELS) {
            // Each threshold met adds a bar, so -75 dBm passes -90 and -80 and lights 2, while
            // anything below -90 lights none.
            if (rssi >= level) {
                bars++;
            }
        }
        mBars = bars;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getWidth() / BAR_COUNT;
        for (int i = 0; i < BAR_COUNT; i++) {
            mPaint.setColor(i < mBars ? 0xFF2DB55D : 0xFFC9D1DC);
            // Bar i is (i+1)/4 of the height tall, using integer division: on a 40 px view, bar 0
            // starts at top 40*3/4 = 30.
            float top = getHeight() * (BAR_COUNT - 1 - i) / BAR_COUNT;
            // Each bar fills its quarter-width slot, less 15% of the slot on each side.
            canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, getHeight(), mPaint);
        }
    }
}
