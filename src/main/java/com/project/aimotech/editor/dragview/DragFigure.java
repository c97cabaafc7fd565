/*
 * Draws one black shape, chosen by mFigure (1 rectangle, 2 rounded rectangle, 3 oval, 4 circle),
 * inside a draggable view, either filled or outlined. The line width is kept in millimetres and
 * converted to dots with DimenUtil on every draw. There it is capped at half the smaller side
 * minus padding, and half the stroke is inset so the outline stays inside the view. The figure,
 * fill style and line width are carried through FigureState by getState and setState.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.project.aimotech.basiclib.entity.GeometryProperty;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.editor.abs.IFigure;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.FigureState;

public class DragFigure extends DragView<FigureState> implements IView, IFigure {
    public static final int TYPE = 8;

    /**
     * Corner radius for the rounded rectangle. It is static, so every instance shares it; each
     * construction resets it to 1 mm in dots, and setRadius overrides it for all views until the
     * next construction.
     */
    private static float mRADIUS;

    private Paint mPaint;

    private int mFigure;
    /**
     * In millimetres; converted to dots only when drawing.
     */
    private float mLineWidth;

    /**
     * Reads figure, fill and line width from the global GeometryProperty defaults.
     */
    public DragFigure(Context context) {
        super(context);
        init();
        mFigure = GeometryProperty.figure;
        mPaint.setStyle(GeometryProperty.padding ? Paint.Style.FILL : Paint.Style.STROKE);
        mLineWidth = GeometryProperty.lineWidth;
        setContentSize(120.0F, 80.0F);
    }

    /**
     * Takes the figure from the caller and leaves an outline style with mLineWidth at 0 until
     * setState supplies the rest.
     */
    public DragFigure(Context context, int mode) {
        super(context);
        init();
        mFigure = mode;
        setContentSize(120.0F, 80.0F);
    }

    private void init() {
        mFigure = GeometryProperty.figure;
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mRADIUS = DimenUtil.mm2dot(1.0F);
        mPaint.setStrokeWidth(DimenUtil.mm2dot(GeometryProperty.lineWidth));
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stX = getPaddingLeft();
        float stY = getPaddingTop();
        float edX = getWidth() - getPaddingRight();
        float edY = getHeight() - getPaddingBottom();
        // A stroke is centred on the path, so the shape is inset by half its width; for example, a
        // 100×60 view with padding 10 caps the stroke at (60−20)/2 = 20 dots and insets by 10.
        // Filled shapes get no inset.
        int strokeWidth = 0;
        if (mPaint.getStyle() == Paint.Style.STROKE) {
            float available = Math.min(getWidth(), getHeight()) - 2 * mPadding;
            available /= 2;
            float sw = DimenUtil.mm2dot(mLineWidth);
            if (sw > available) {
                mPaint.setStrokeWidth(available);
            } else {
                mPaint.setStrokeWidth(sw);
            }
            strokeWidth = (int) (mPaint.getStrokeWidth() / 2);
        }
        switch (mFigure) {
            case 1:
                canvas.drawRect(stX + strokeWidth, stY + strokeWidth, edX - strokeWidth, edY - strokeWidth, mPaint);
                break;
            case 2:
                canvas.drawRoundRect(stX + strokeWidth, stY + strokeWidth, edX - strokeWidth, edY - strokeWidth, mRADIUS, mRADIUS, mPaint);
                break;
            case 3:
                canvas.drawOval(stX + strokeWidth, stY + strokeWidth, edX - strokeWidth, edY - strokeWidth, mPaint);
                break;
            case 4:
                // The circle's diameter comes from the shorter inner side, and the circle is
                // centred in the view.
                if ((edX - stX) > (edY - stY)) {// width>height
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, (edY - stY) / 2 - strokeWidth, mPaint);
                } else {// width<=height
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, (edX - stX) / 2 - strokeWidth, mPaint);
                }
                break;
        }
    }

    public static void setRadius(int radius) {
        mRADIUS = radius;
    }

    @Override
    public void setFigure(int figure) {
        mFigure = figure;
        invalidate();
    }

    @Override
    public int getFigure() {
        return mFigure;
    }

    @Override
    public void toggleFill() {
        if (mPaint.getStyle() == Paint.Style.FILL) {
            mPaint.setStyle(Paint.Style.STROKE);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        invalidate();
    }

    @Override
    public boolean isFill() {
        return mPaint.getStyle() == Paint.Style.FILL;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public DragFigure copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragFigure getViewByState(Context context, FigureState state) {
        DragFigure figureView = new DragFigure(context, state.figure);
        figureView.setState(state);
        return figureView;
    }

    @Override
    public FigureState getState() {
        FigureState state = new FigureState();
        getState(state);
        state.isTile = isFill();
        state.figure = mFigure;
        state.lineWidth = mLineWidth;
        return state;
    }

    @Override
    public void setState(FigureState state) {
        super.setState(state);
        mFigure = state.figure;
        // isTile in the state is the fill flag.
        if (state.isTile) {
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mLineWidth = state.lineWidth;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public IView getView() {
        return this;
    }

    @Override
    public int getMinimumWidth() {
        // Based on the stroke width last set on the paint, which onDraw updates from mLineWidth.
        return (int) (mPaint.getStrokeWidth() * 2);
    }

    @Override
    public int getMinimumHeight() {
        return (int) (mPaint.getStrokeWidth() * 2);
    }

    @Override
    protected void onClick(float x, float y) {

    }
}
