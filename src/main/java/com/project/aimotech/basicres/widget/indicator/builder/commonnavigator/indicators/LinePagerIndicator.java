/*
 * Draws a single rounded bar along the bottom of the view that follows the pager from title to
 * title. Page scroll events store the position and fraction, and title geometry arrives through
 * onPositionDataProvide. onDraw then moves the bar's left and right edges from the current title
 * toward the next, each edge through its own interpolator, and blends the colours set for those
 * two pages. Nothing is drawn until position data and at least one colour are set.
 */
package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerIndicator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded line at the bottom that slides from title to title: its start edge follows the start
 * interpolator and its end edge the end interpolator.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has lineWidth, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * getLineRect fills and returns this one instance, so a caller holding the result sees it
     * change on the next call.
     */
    private final RectF mLineRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private int mMode = MODE_MATCH_EDGE;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mLineHeight;
    private float mLineWidth;
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositionDataList = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults are 3dp high and 10dp wide, converted to pixels by the display density. The
        // width is used only in MODE_EXACTLY.
        mLineHeight = 3 * getResources().getDisplayMetrics().density;
        mLineWidth = 10 * getResources().getDisplayMetrics().density;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // A null falls back to linear, so getLineRect always has an interpolator to call.
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setMode(int mode) {
        // Only the three MODE constants are accepted; any other value throws and leaves the
        // current mode in place.
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setColors(Integer... colors) {
        // Colours are indexed by page, and pages past the last colour use the last one. With no
        // arguments the list is empty and nothing is drawn.
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Keeps the given list instance, so when the caller refills that list, the next draw uses
        // the new data.
        mPositionDataList = dataList;
        invalidate();
    }

    /** The line's left and right under a title. */
    private float[] edges(PositionData data) {
        switch (mMode) {
            case MODE_WRAP_CONTENT:
                return new float[]{data.mContentLeft, data.mContentRight};
            case MODE_EXACTLY:
                // Centres the fixed width under the title. Example: a title from 100 to 220 with
                // width 30 gives 100 + (120 - 30) / 2 = 145, so the bar runs from 145 to 175.
                float left = data.mLeft + (data.width() - mLineWidth) / 2;
                return new float[]{left, left + mLineWidth};
            default:
                return new float[]{data.mLeft, data.mRight};
        }
    }

    /** The rectangle the line takes now, empty before the titles are laid out. */
    public RectF getLineRect() {
        mLineRect.setEmpty();
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return mLineRect;
        }
        int last = mPositionDataList.size() - 1;
        // The next index is clamped, so on the last page both edges come from the same title and
        // the bar stays still.
        float[] current = edges(mPositionDataList.get(Math.max(0, Math.min(mPosition, last))));
        float[] next = edges(mPositionDataList.get(Math.max(0, Math.min(mPosition + 1, last))));
        // Example with linear interpolators: current edges 0 and 100, next edges 120 and 220 and
        // offset 0.5 place the bar from 60 to 160. Giving the two edges different interpolators
        // makes the bar stretch and shrink as it moves.
        mLineRect.left = current[0] + (next[0] - current[0]) * mStartInterpolator.getInterpolation(mPositionOffset);
        mLineRect.right = current[1] + (next[1] - current[1]) * mEndInterpolator.getInterpolation(mPositionOffset);
        // The bar is mLineHeight tall and sits flush with the view's bottom edge.
        mLineRect.top = getHeight() - mLineHeight;
        mLineRect.bottom = getHeight();
        return mLineRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getLineRect();
        // RectF.isEmpty also rejects a zero-width or inverted rect, so a degenerate bar is not
        // drawn.
        if (rect.isEmpty() || mColors.isEmpty()) {
            return;
        }
        int color = mColors.get(Math.max(0, Math.min(mPosition, mColors.size() - 1)));
        // With a single colour there is no blending; with more, the colour blends from this page's
        // colour to the next page's by the same scroll fraction.
        if (mColors.size() > 1) {
            int nextColor = mColors.get(Math.max(0, Math.min(mPosition + 1, mColors.size() - 1)));
            color = (int) mArgbEvaluator.evaluate(mPositionOffset, color, nextColor);
        }
        mPaint.setColor(color);
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(rect, mLineHeight / 2, mLineHeight / 2, mPaint);
    }
}
