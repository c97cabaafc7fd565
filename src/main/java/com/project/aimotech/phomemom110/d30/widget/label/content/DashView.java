/*
 * Draws a dashed rectangular guide inside a host view, as a helper the host drives rather than a
 * View itself. The constructor reads colour, gap, thickness and dash length from styled attributes
 * and turns the label's four offsets, scaled by dotPerMM, into margins. The host must forward size
 * changes to onSizeChange and call onDraw from its own drawing pass, while setDashLine and
 * showHideDashLine flip isHide and invalidate the host. Nothing is drawn until setDashLine is
 * called, since isHide starts true.
 */
package com.project.aimotech.phomemom110.d30.widget.label.content;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;

public class DashView {

    //----dash line
    private int dashLineColor;
    private float dashLineGap;
    /**
     * dashLineHeight is the thickness across a dash; dashLineLength and dashLineGap are measured
     * along it.
     */
    private float dashLineHeight;
    private float dashLineLength;
    private boolean isHide = true;
    private Paint mDashLinePaint;

    private View view;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int dotPerMM = 8;
    // view 内边距实现高粘虚线对齐线
    private float dashLineMarginTop = dotPerMM * 1.5f - DEFAULT_DASH_LINE_HEIGHT;
    /**
     * These starting margins are replaced in init() by values from labelModel, so only the init()
     * formulas take effect.
     */
    private float dashLineMarginBottom = dotPerMM * 1.5f - DEFAULT_DASH_LINE_HEIGHT;
    private float dashLineMarginLeft = dotPerMM * 1.0f - DEFAULT_DASH_LINE_HEIGHT;
    private float dashLineMarginRight = dotPerMM * 1.0f - DEFAULT_DASH_LINE_HEIGHT;
    /**
     * Pixels left over after fitting whole dashes along each axis; half of it is added before the
     * first dash to centre the run.
     */
    private int remindDashLineX;
    private int remindDashLineY;
    private int dashLineNumY;
    private int dashLineNumX;

    public DashView(Context context, AttributeSet attrs, int defStyleAttr, View view, int dotPerMM, LabelModel labelModel) {
        this.context = context;
        this.view = view;
        this.dotPerMM = dotPerMM;
        this.labelModel = labelModel;
        // The array is recycled in finally so it is released even if a lookup throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.d30_LabelView, defStyleAttr, 0);
        try {
            dashLineColor = array.getColor(R.styleable.d30_LabelView_d30_cv_dash_line_color, DEFAULT_DASH_LINE_COLOR);
            // Only the gap default goes through dp2px; the thickness and length defaults of 4 and
            // 8 are used directly as pixels.
            dashLineGap = array.getDimensionPixelOffset(R.styleable.d30_LabelView_d30_cv_dash_line_gap, ScreenUtil.dp2px(DEFAULT_DASH_LINE_GAP));
            dashLineHeight = array.getDimensionPixelOffset(R.styleable.d30_LabelView_d30_cv_dash_line_height, DEFAULT_DASH_LINE_HEIGHT);
            dashLineLength = array.getDimensionPixelOffset(R.styleable.d30_LabelView_d30_cv_dash_line_length, DEFAULT_DASH_LINE_LENGTH);
        } finally {
            array.recycle();
        }

        init();
    }

    private LabelModel labelModel;
    private static final int DEFAULT_DASH_LINE_COLOR = Color.WHITE;
    private static final int DEFAULT_DASH_LINE_HEIGHT = 4;
    private static final int DEFAULT_DASH_LINE_LENGTH = 8;
    private static final int DEFAULT_DASH_LINE_GAP = 5;

    private void init() {
        mDashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashLinePaint.setColor(dashLineColor);
        mDashLinePaint.setDither(true);
        mDashLinePaint.setStyle(Paint.Style.FILL);
        // Subtracting the thickness puts the inner edge of each top and left dash exactly on the
        // offset line; onDraw places the bottom and right dashes the same way from the far edges.
        dashLineMarginTop = labelModel.getTopOffset() * dotPerMM - dashLineHeight;
        dashLineMarginBottom = labelModel.getBottomOffset() * dotPerMM - dashLineHeight;
        dashLineMarginLeft = labelModel.getLeftOffset() * dotPerMM - dashLineHeight;
        dashLineMarginRight = labelModel.getRightOffset() * dotPerMM - dashLineHeight;

    }

    public void onSizeChange(int w, int h) {
        viewWidth = w;
        viewHeight = h;

        // Dash counts depend on the view size, so they are recomputed here and again in
        // setDashLine.
        calculate();

    }

    public void onDraw(Canvas canvas) {
        if (!isHide) {
            //draw X line
            for (int i = 0; i < dashLineNumX; i++) {
                // remindDashLineX / 2 is integer division, so an odd remainder loses half a pixel
                // of centring.
                float X = dashLineMarginLeft + remindDashLineX / 2 + (dashLineLength + dashLineGap) * i;

                canvas.drawRect(X, dashLineMarginTop, X + dashLineLength,
                        dashLineMarginTop + dashLineHeight,
                        mDashLinePaint);
            }

            //draw X line
            for (int i = 0; i < dashLineNumX; i++) {
                float X = dashLineMarginLeft + remindDashLineX / 2 + (dashLineLength + dashLineGap) * i;
                canvas.drawRect(X, viewHeight - dashLineMarginBottom - dashLineHeight,
                        X + dashLineLength, viewHeight - dashLineMarginBottom,
                        mDashLinePaint);
            }

            //draw Y line
            for (int i = 0; i < dashLineNumY; i++) {
                float Y = dashLineMarginTop + remindDashLineY / 2 + (dashLineLength + dashLineGap) * i;
                canvas.drawRect(dashLineMarginLeft, Y, dashLineMarginLeft + dashLineHeight,
                        Y + dashLineLength, mDashLinePaint);
            }

            //draw Y line
            for (int i = 0; i < dashLineNumY; i++) {
                float Y = dashLineMarginTop + remindDashLineY / 2 + (dashLineLength + dashLineGap) * i;
                canvas.drawRect(viewWidth - dashLineMarginRight - dashLineHeight,
                        Y, viewWidth - dashLineMarginRight, Y + dashLineLength,
                        mDashLinePaint);
            }
        }
    }

    public void setDashLine() {
        isHide = false;
        calculate();
        view.invalidate();

    }

    /**
     * Only sets isHide and repaints; the counts are kept and setDashLine recomputes them when the
     * guide is shown again.
     */
    public void showHideDashLine() {
        isHide = true;
        view.invalidate();

    }


    /**
     * //---计算边距
     */
    private void calculate() {
        // One gap is added to the span because n dashes need n lengths but only n-1 gaps. With
        // width 200, left and right margins 20, length 8 and gap 4: 200+4-40 is 164, and 164 over
        // 12 gives 13 dashes with remainder 8. The run then starts 4 pixels in and fills 13*8+12*4
        // = 152 of the 160 pixels.
        remindDashLineX = (int) ((viewWidth + dashLineGap - dashLineMarginRight - dashLineMarginLeft) % (dashLineLength + dashLineGap));
        //---虚线总数
        dashLineNumX = (int) ((viewWidth + dashLineGap - dashLineMarginRight - dashLineMarginLeft) / (dashLineLength + dashLineGap));

        remindDashLineY = (int) ((viewHeight + dashLineGap - dashLineMarginTop - dashLineMarginBottom) % (dashLineLength + dashLineGap));
        //---虚线总数
        dashLineNumY = (int) ((viewHeight + dashLineGap - dashLineMarginTop - dashLineMarginBottom) / (dashLineLength + dashLineGap));
    }
}
