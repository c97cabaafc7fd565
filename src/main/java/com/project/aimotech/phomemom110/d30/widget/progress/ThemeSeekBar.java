/*
 * Draws and drives a horizontal slider: a bar from mProgressX to the width minus mProgressX, split
 * at mRatio into a selected and an unselected part, with a round thumb showing the current value
 * and the min and max values printed at the ends. All positions derive from mRatio in the range 0
 * to 1; setCurrentValue and touch input set it, and drawing maps it back to a value between
 * mMinValue and mMaxValue. setMaxScrollValue sets an upper cap, mMaxRatio, that touch input cannot
 * pass. Touch down and move update the ratio, notify the listener and redraw.
 */
package com.project.aimotech.phomemom110.d30.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;

public class ThemeSeekBar extends View {

    private static final int COLOR_UNSELECTED = 0xFFC3C6CC;
    private static final int mColorGradText = 0xFF2F3541;

    private Paint mPaint;
    private TextPaint mTextPaint;

    private int mMaxScrollValue;
    private int mMinValue;
    private int mMaxValue;
    private int mBarY;
    private float mTextY;
    private float mProgressX;
    private float mDividerX;
    /**
     * 中心圆点的比例
     */
    private float mRatio = 0.5f;
    /**
     * A value of -1 marks that no maximum scroll value has been set.
     */
    private float mMaxRatio = -1;
    private OnSeekBarChangeListener mSeekBarChangeListener;

    private int textColor;
    private int circleTextColor;
    private int selectedBarColor;

    /**
     * 进度改变监听
     */
    public interface OnSeekBarChangeListener {
        /**
         * 进度改变时回調
         *
         * @param progress        滑动条值大小
         * @param isMaxScrollValue 是否滑到最大
         */
        void onProgressChanged(int progress, boolean isMaxScrollValue);
    }

    public ThemeSeekBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ThemeSeekBar(Context context) {
        this(context, null, 0);
    }

    /**
     * 控件的构造方法
     */
    public ThemeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attrArray = null;
        try {
            attrArray = context.obtainStyledAttributes(attrs, R.styleable.d30_BlueSeekBar);
            mMinValue = attrArray.getInt(R.styleable.d30_BlueSeekBar_d30_minValue, 0);
            mMaxValue = attrArray.getInt(R.styleable.d30_BlueSeekBar_d30_maxValue, 100);
        } finally {
            if (attrArray != null) {
                attrArray.recycle();
            }
        }
        textColor =  mColorGradText;
        circleTextColor = ContextCompat.getColor(context, android.R.color.white);
        selectedBarColor = ContextCompat.getColor(context, R.color.d30_colorPrimary);

        init();
    }



    /**
     * 初始化变量
     */
    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(ScreenUtil.sp2px(13));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(ScreenUtil.dp2px(2));

        // The bar is inset this far from both the left and right edges.
        mProgressX = ScreenUtil.dp2px(33);
        mBarY = ScreenUtil.dp2px(44);
        mTextY = mBarY + (mTextPaint.getTextSize() * 0.35f);// 经验公式, y值代表baseline
    }

    /**
     * 设置最小值
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * 设置滑动条可滑到的最大值
     */
    public void setMaxScrollValue(int maxScrollValue) {
        mMaxScrollValue = maxScrollValue;
        // The ratio is computed from the current min and max, so setMinValue and setMaxValue must
        // be called first; e.g. min 0, max 100 and max scroll 60 give 0.6.
        mMaxRatio = ((mMaxScrollValue - mMinValue) * 1.0f) / (mMaxValue - mMinValue);
    }

    /**
     * 设置当前滑动值
     */
    public void setCurrentValue(int currentValue) {
        // Like the other setters this does not redraw; e.g. min 0, max 100 and value 25 give a
        // ratio of 0.25.
        mRatio = ((currentValue - mMinValue) * 1.0f) / (mMaxValue - mMinValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the fixed bar height set in init with the vertical centre of the measured
        // height, and moves the text baseline to match.
        mBarY = getMeasuredHeight() / 2;
        mTextY = mBarY + (mTextPaint.getTextSize() * 0.35f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(textColor);
        String maxValueStr = String.valueOf(mMaxValue);
        // The width of the max label sets both label positions: the min label is centred at that
        // x, the max label at the width minus twice that.
        int textBoundWidth = (int) mPaint.measureText(maxValueStr);// 数字的宽度

        // 画最小数字
        mTextPaint.setColor(textColor);
        canvas.drawText(String.valueOf(mMinValue), textBoundWidth, mTextY, mTextPaint);
        // 画最大数字
        canvas.drawText(maxValueStr, getWidth() - textBoundWidth * 2, mTextY, mTextPaint);

        float endX = getWidth() - mProgressX;

        // E.g. with an inset of 100, width 500 and ratio 0.5, the thumb sits at 100 + 0.5 * 300 =
        // 250.
        mDividerX = mProgressX + mRatio * (endX - mProgressX);
        // 画中心圆点左边已选中的线
        mPaint.setColor(selectedBarColor);
        canvas.drawLine(mProgressX, mBarY, mDividerX, mBarY, mPaint);
        // 画中心圆点右边未选中的线
        mPaint.setColor(COLOR_UNSELECTED);
        canvas.drawLine(mDividerX, mBarY, endX, mBarY, mPaint);

        // 画中心的圆形部分
        mPaint.setColor(selectedBarColor);
        canvas.drawCircle(mDividerX, mBarY, ScreenUtil.dp2px(10), mPaint);

        // 中心圆点内的数字
        mTextPaint.setTextSize(ScreenUtil.sp2px(10));
        mTextPaint.setColor(circleTextColor);
        int scrollValue = Math.round(mMinValue + ((mMaxValue - mMinValue) * mRatio));
        canvas.drawText(String.valueOf(scrollValue), mDividerX, mBarY + ScreenUtil.dp2px(3), mTextPaint);
        // Restores the label size because onMeasure computes the baseline from this paint's text
        // size.
        mTextPaint.setTextSize(ScreenUtil.sp2px(13));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                //返回true以继续接收后续触摸事件
                refreshRatio(event.getX());
                return true;

            case MotionEvent.ACTION_MOVE:
                refreshRatio(event.getX());
                break;

            case MotionEvent.ACTION_UP:
                // Release only redraws; the listener was already notified during down and move.
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    private void refreshRatio(float curX) {
        // E.g. with an inset of 100, width 500, min 0 and max 100, a touch at x 300 gives 200 /
        // 300 = 0.667, reported as the value 67.
        mRatio = (curX - mProgressX) / (getWidth() - mProgressX * 2);

        // 处理边界;
        if (mRatio < 0) {
            mRatio = 0;
        } else if (mRatio > 1) { // 超过右边
            mRatio = 1;
        }

        // mMaxRatio为-1表示未设置可滑动的最大值
        if (mMaxRatio != -1 && mRatio > mMaxRatio) {
            // E.g. with a max scroll value of 60, a drag to the far right is held at 0.6, which
            // reports 60 with isMaxScrollValue true.
            mRatio = mMaxRatio;
        }
        // 刷新进度值
        if(mSeekBarChangeListener != null) {
            int scrollValue = Math.round(mMinValue + ((mMaxValue - mMinValue) * mRatio));
            // When a maximum scroll value is set, the listener fires only when the rounded value is
            // at most mMaxScrollValue. It reports isMaxScrollValue only at exactly that value.
            if(mMaxRatio == -1 || scrollValue <= mMaxScrollValue) {
                mSeekBarChangeListener.onProgressChanged(scrollValue, scrollValue == mMaxScrollValue);
            }
        }
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mSeekBarChangeListener = onSeekBarChangeListener;
    }
}
