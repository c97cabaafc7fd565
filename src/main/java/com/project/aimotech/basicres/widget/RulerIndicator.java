/*
 * Draws a ruler of `mLength` units spaced `mPpm` pixels apart, with a short tick for every unit, a
 * long tick every 5 and a numeric label every 10. The left direction draws ticks up from the
 * bottom edge with labels along the top. The top direction reuses the same loop on a canvas turned
 * a quarter turn, giving a vertical ruler. `onMeasure` derives the long side from zero offset, ppm
 * and length, and fixes the thickness at text size plus long tick plus line width. That is why
 * `setLength` requests a new layout, while `setPpm` only stores the spacing.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.project.aimotech.basicres.R;

/**
 * 刻度尺指示器
 */
public class RulerIndicator extends View {

    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_TOP = 1;

    private Paint mPaint;
    /**
     * 画的方向（左或者上）
     */
    private int mCurrentDirection;
    /**
     * 线宽
     */
    private int mLineWidth;
    /**
     * 尺子的长度
     */
    private int mLength;
    /**
     * 上面字体大小
     */
    private int mTextSize;
    /**
     * 短刻度线长度
     */
    private int mLineLengthS;
    /**
     * 长刻度线长度
     */
    private int mLineLengthL;
    /**
     * 尺子0点位置
     */
    private int mZeroPosition;
    /**
     * 每毫米对应的像素数
     */
    private float mPpm;


    public RulerIndicator(Context context) {
        this(context, null);
    }

    public RulerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerIndicator);
        mCurrentDirection = a.getInt(R.styleable.RulerIndicator_direction, DIRECTION_LEFT);
        // The line width defaults to 2 px, and the tick lengths below both default to 5 px, so
        // short and long ticks look alike unless styled.
        mLineWidth = a.getDimensionPixelOffset(R.styleable.RulerIndicator_lineWidth, 2);
        mLength = a.getInt(R.styleable.RulerIndicator_length, 58);
        mTextSize = a.getDimensionPixelSize(R.styleable.RulerIndicator_textSizeX, 10);
        mLineLengthS = a.getDimensionPixelSize(R.styleable.RulerIndicator_lineLengthS, 5);
        mLineLengthL = a.getDimensionPixelSize(R.styleable.RulerIndicator_lineLengthL, 5);
        mZeroPosition = a.getDimensionPixelSize(R.styleable.RulerIndicator_zeroPosition, 0);
        // ppm is read as an integer, default 0, which stacks every tick at the zero position until
        // a spacing is set.
        mPpm = a.getInteger(R.styleable.RulerIndicator_ppm, 0);
        a.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // For a horizontal ruler the width covers the zero offset, the full scale and half of
            // the last label; for example, zero 0, ppm 10 and length 58 gives 580 plus half the
            // width of "58". A vertical ruler's width is its thickness.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mCurrentDirection == DIRECTION_TOP ? mTextSize + mLineLengthL + mLineWidth : (int) (mZeroPosition + mPpm * mLength + mPaint.measureText("" + mLength) / 2), MeasureSpec.EXACTLY);
        }
        // The thickness is always forced to EXACTLY, whatever the parent offered; the long side
        // follows the same formula used for the horizontal width.
        switch (mCurrentDirection) {
            case DIRECTION_LEFT:
                // For a horizontal ruler, the height is its thickness; for example, text size 10,
                // long tick 5 and line width 2 give 17 px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mTextSize + mLineLengthL + mLineWidth, MeasureSpec.EXACTLY);
                break;
            case DIRECTION_TOP:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mZeroPosition + mPpm * mLength + mPaint.measureText("" + mLength) / 2), MeasureSpec.EXACTLY);
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float lineStartPosition;
        // The first tick sits half a line width past the zero offset, so the stroke's near half is
        // not clipped at the edge; integer division makes this 1 for widths of 2 or 3.
        float lineStartLength = mZeroPosition + mLineWidth / 2;
        float lineStopPosition = lineStartLength;
        switch (mCurrentDirection) {
            case DIRECTION_LEFT:
                lineStartPosition = getHeight();
                // The loop is inclusive, so length 58 draws 59 ticks, from 0 through 58.
                for (int i = 0; i <= mLength; i++) {
                    float stopPosition;
                    // The check for 5 comes first because every multiple of 10 is also a multiple
                    // of 5, so every labelled tick is a long one.
                    if (i % 5 == 0) {
                        stopPosition = lineStartPosition - mLineLengthL;
                        if (i % 10 == 0) {
                            // The label baseline sits one text size below the top, centered on the
                            // tick by CENTER alignment.
                            canvas.drawText(i + "", lineStopPosition, mTextSize, mPaint);
                        }
                    } else {
                        stopPosition = lineStartPosition - mLineLengthS;
                    }
                    canvas.drawLine(lineStopPosition, lineStartPosition, lineStopPosition, stopPosition, mPaint);
                    lineStopPosition += mPpm;
                }
                break;
            case DIRECTION_TOP:
                // save and restore bracket the rotation and shift, so drawing after this view sees
                // an unchanged canvas.
                canvas.save();
                canvas.rotate(90, 0, 0);
                // After a 90-degree turn about the origin, the content would land outside the
                // view; shifting by the view width brings it back inside the bounds.
                canvas.translate(0, -getWidth());
                lineStartPosition = 0;
                for (int i = 0; i <= mLength; i++) {
                    float stopPosition;
                    if (i % 5 == 0) {
                        stopPosition = lineStartPosition + mLineLengthL;
                        if (i % 10 == 0) {
                            // The label baseline is the far side of the turned thickness, opposite
                            // the edge the ticks grow from.
                            canvas.drawText(i + "", lineStopPosition, getWidth(), mPaint);
                        }
                    } else {
                        stopPosition = lineStartPosition + mLineLengthS;
                    }
                    canvas.drawLine(lineStopPosition, lineStartPosition, lineStopPosition, stopPosition, mPaint);
                    lineStopPosition += mPpm;
                }
                canvas.restore();
                break;
        }
    }

    /**
     * 尺子长度变化后，自动作出调整
     *
     * @param length
     */
    public void setLength(int length, float ppm) {
        mLength = length;
        mPpm = ppm;
        // A new layout is needed because both values feed the measured length of the ruler.
        requestLayout();
    }

    public void setPpm(int ppm) {
        mPpm = ppm;
    }
}
