/*
 * Draws a circular progress indicator: a full ring in the ring colour, then an arc in the progress
 * colour whose sweep is proportional to progress over max. Colours, widths, max, style and start
 * angle are read once from XML attributes when the view is built. setProgress stores the clamped
 * value and requests a redraw, which may be done from a non-UI thread. The task id is only stored
 * and returned for callers; drawing never reads it.
 */
package com.project.aimotech.phomemom110.d30.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.project.aimotech.phomemom110.d30.R;

/**
 *  圆弧进度条
 */
public class CircleProgressView extends View {

    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度条的颜色
     */
    private int progressColor;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 圆环进度条的宽度
     */
    private float progressWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * These values match the integer read from the d30_style attribute; any other value leaves the
     * paint style as it was and draws no arc.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * 进度开始的角度
     */
    private int startAngle;
    private Context context;
    private long taskId;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new Paint();

        //获取自定义的参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.d30_CircleProgressView);
        roundColor = typedArray.getColor(R.styleable.d30_CircleProgressView_d30_roundColor, Color.RED);
        roundWidth = typedArray.getDimension(R.styleable.d30_CircleProgressView_d30_roundWidth, 5);

        progressColor = typedArray.getColor(R.styleable.d30_CircleProgressView_d30_progressColor, Color.GREEN);
        // With no progress width given, the arc uses the same width as the ring.
        progressWidth = typedArray.getDimension(R.styleable.d30_CircleProgressView_d30_progressWidth, roundWidth);
        max = typedArray.getInteger(R.styleable.d30_CircleProgressView_d30_max, 100);

        style = typedArray.getInt(R.styleable.d30_CircleProgressView_d30_style, 0);

        startAngle = typedArray.getInt(R.styleable.d30_CircleProgressView_d30_startAngle, 90);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取圆心的x坐标
        // The centre comes from the width alone, so the ring is placed as if the view were square;
        // e.g. width 200 and ring width 5 give centre 100 and radius (int) 97.5 = 97, keeping the
        // stroke inside the view.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundColor);  //设置圆环的颜色
        paint.setAntiAlias(true);  //消除锯齿

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            }
        }

        canvas.drawCircle(centre, centre, radius, paint);//画出圆环

        paint.setStrokeWidth(progressWidth); //设置进度条的宽度
        paint.setColor(progressColor);  //设置进度条的颜色

        // The bounds lie on the ring's centre line, so the arc is drawn over the ring itself.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        // Integer arithmetic truncates: progress 25 of max 100 gives 90 degrees, while progress 1
        // of max 7 gives 360 / 7 = 51.
        int sweepAngle = progress * 360 / max;  //按照进度比例设置弧度

        switch (style) {
            case STROKE: {
                // Angles follow the Canvas convention, with 0 at three o'clock and increasing
                // clockwise, so the default start of 90 begins at the bottom.
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);  //根据进度画圆弧
                break;
            }
            case FILL: {
                // Passing true joins the arc ends to the centre, drawing a filled wedge.
                canvas.drawArc(oval, startAngle, sweepAngle, true, paint);  //根据进度画圆弧
                break;
            }
        }
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        // Values above max are clamped, so the sweep never exceeds a full circle.
        if (progress > max) {
            progress = max;
        }

        this.progress = progress;
        postInvalidate();
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }
}
