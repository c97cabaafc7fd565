/*
 * Draws a horizontal or vertical line, solid or dashed, as a draggable element. The view is kept 8
 * units larger than the stored line on each side across the line. setState widens the stored box
 * before applying it, getState shrinks it back, and onDraw subtracts the same 16 from the stroke
 * width.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.project.aimotech.editor.abs.ILine;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.LineState;

public class DragLine extends DragView<LineState> implements IView, ILine {

    public static final int TYPE = 6;

    private Paint mPaint;

    /**
     * Length of each dash and of each gap when the line is dashed.
     */
    private float mDashWidth = 2;
    private int mLineStyle = 1;

    public DragLine(Context context) {
        super(context);
        init();
        setContentSize(100, 18);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(false);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Style 1 is a solid line, anything else is dashed
        if (mLineStyle == 1) {
            mPaint.setPathEffect(null);
        } else {
            // Equal on and off lengths of mDashWidth, starting at phase 0.
            PathEffect effects = new DashPathEffect(new float[]{mDashWidth, mDashWidth}, 0);
            mPaint.setPathEffect(effects);
        }

        // Bottom padding serves as the margin on every side.
        int blankSize = getPaddingBottom();
        switch (mDegree) {
            case 90:
            case 270:
                // Example: a width of 50 with padding 9 gives a stroke of 50 - 18 - 16 = 16, drawn
                // down the view's center. Angles 90 and 270 draw the same way.
                mPaint.setStrokeWidth(getWidth() - blankSize * 2 - 16);
                canvas.drawLine(getWidth() / 2, blankSize, getWidth() / 2, getHeight() - blankSize, mPaint);
                break;
            case 0:
            case 180:
                mPaint.setStrokeWidth(getHeight() - blankSize * 2 - 16);
                canvas.drawLine(blankSize, getHeight() / 2, getWidth() - blankSize, getHeight() / 2, mPaint);
                break;
            default:
                break;
        }

    }

    @Override
    public void setLineStyle(int style) {
        mLineStyle = style;
        invalidate();
    }

    @Override
    public int getLineStyle() {
        return mLineStyle;
    }

    @Override
    public void setDashWidth(float width) {
        mDashWidth = width;
        invalidate();
    }

    @Override
    public float getDashWidth() {
        return mDashWidth;
    }

    @Override
    public DragLine copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragLine getViewByState(Context context, LineState state) {
        DragLine view = new DragLine(context);
        view.setState(state);
        return view;
    }

    @Override
    public LineState getState() {
        LineState state = new LineState();
        getState(state);
        // The view is 8 larger than the stored line on each side across the line
        switch (mDegree) {
            case 90:
            case 270:
                // Example: a vertical view at x 92 with width 18 is saved as x 100 with width 2.
                // Angles other than the four right angles are saved as horizontal.
                state.x += 8;
                state.width -= 16;
                break;
            case 0:
            case 180:
            default:
                state.y += 8;
                state.height -= 16;
                break;
        }
        state.dashWidth = mDashWidth;
        state.lineStyle = mLineStyle;
        return state;
    }

    @Override
    public void setState(LineState state) {
        // Edits the passed state itself before handing it on, so the caller's object ends up
        // holding the enlarged view box. Angles outside the four right angles are treated as
        // horizontal.
        switch (state.degree) {
            case 0:
            case 180:
            default:
                state.y -= 8;
                state.height += 16;
                break;
            case 90:
            case 270:
                state.x -= 8;
                state.width += 16;
                break;
        }
        super.setState(state);
        mLineStyle = state.lineStyle;
        mDashWidth = state.dashWidth;
    }

    @Override
    public int getMinimumHeight() {
        // A minimum of 17 stays above the 16 reserved across the line.
        return 17;
    }

    @Override
    public int getMinimumWidth() {
        return 17;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public IView getView() {
        return this;
    }


}
