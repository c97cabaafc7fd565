/*
 * A rounded pill view that shows a localized download label until the first progress update, then
 * switches to a progress bar with a centered percentage. `onMeasure` builds the border rectangle
 * and sets the corner radius to half the height, and `onDraw` reads both. So a measure pass must
 * come before any draw in the progress state. `setProgress` moves the view into the progress
 * state, and no shown code moves it back. The task id is only stored and handed back, so callers
 * can match a button to a download.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basicres.R;

import java.text.NumberFormat;

/**
 * 资源下载按钮
 */
public class DownloadButton extends View {

    /**
     * One paint is shared by every draw step, so each step sets its own color and style before
     * drawing; reordering steps in `onDraw` can leak a previous step's color.
     */
    private Paint mPaint;
    //主题色
    private int mAccentColor;
    //文字颜色
    private int mDecentColor;
    //边框宽度
    private float mBorderWidth;
    //圆角弧度
    private float mRound;
    //背景色
    private int mBackgroundColor;
    //百分比格式
    private NumberFormat mPercentFormat;
    //是否是下载状态
    private boolean mIsDownloading = false;
    //最终是绘制在边界范围内，封装边框与圆角
    private RectF mRectBorder;
    //下载任务id
    private long mTaskId;
    //百分比
    private float mProgress = 0.65f;
    //下载按钮文字
    private String mStrDownload;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ScreenUtil.sp2px(12.0F));
        mStrDownload = getResources().getString(R.string.download);
        mPaint.setStrokeWidth(mBorderWidth);
        // The percent format multiplies by 100 and adds the locale's percent sign; with zero
        // fraction digits, 0.654 becomes 65.4 and is shown with no decimals, such as "65%".
        mPercentFormat = NumberFormat.getPercentInstance();
        mPercentFormat.setMaximumFractionDigits(0);
        mAccentColor = getResources().getColor(R.color.theme_text_accent);
        mDecentColor = Color.WHITE;
        mBorderWidth = ScreenUtil.sp2px(1.0F);
        mBackgroundColor = getResources().getColor(R.color.theme_text_decent);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置进度并刷新
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // The first call switches the button from the label to the progress bar for good, since
        // nothing shown clears this flag.
        mIsDownloading = true;
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDownloading) {
            //1.绘制背景边框
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(mRectBorder, mRound, mRound, mPaint);
            //2。绘制前景色，根据进度来决定宽度
            mPaint.setColor(mAccentColor);
            mPaint.setStyle(Paint.Style.FILL);
            // Progress is used directly as a fraction of the width, with no clamping; for example,
            // 0.65 on a 200 px wide view fills 130 px from the left.
            RectF fillRect = new RectF(0, 0, getWidth() * mProgress, getHeight());
            canvas.drawRoundRect(fillRect, mRound, mRound, mPaint);
            //3.绘制进度百分比在中间
            mPaint.setColor(mDecentColor);
            // x is half the width, and the text is centered there because `init` set CENTER
            // alignment. The baseline is 1.15 times the text size from the top, not derived from
            // the view height.
            canvas.drawText(mPercentFormat.format(mProgress), getWidth() / 2, mPaint.getTextSize() * 1.15f, mPaint);
        } else {
            //1.绘制背景色
            mPaint.setColor(mAccentColor);
            mPaint.setStyle(Paint.Style.FILL);
            RectF fillRect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(fillRect, mRound, mRound, mPaint);
            //2.绘制”下载“按钮
            mPaint.setColor(mDecentColor);
            // The label baseline uses the same fixed rule, 1.2 times the text size from the top,
            // so vertical centering depends on the view height suiting a 12 sp font.
            canvas.drawText(mStrDownload, getWidth() / 2, mPaint.getTextSize() * 1.2f, mPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The rectangle is sized from the measure spec values rather than from the measured
        // dimensions that `super.onMeasure` settled on.
        mRectBorder = new RectF(0, 0, width, height);
        // A radius of half the height gives semicircular ends; integer division means a height of
        // 33 gives a radius of 16.
        mRound = height / 2;
    }

    public void setTaskId(long id) {
        mTaskId = id;
    }

    public long getTaskId() {
        return mTaskId;
    }
}
