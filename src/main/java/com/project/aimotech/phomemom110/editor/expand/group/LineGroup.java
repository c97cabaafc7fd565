/*
 * Property panel for line elements. A radio group switches the line between solid (style 1) and
 * dashed (style 2) and shows the dash width row only for dashed lines. A number adjuster sets the
 * dash width in millimetres, which is sent to the editor as dots. showProperty loads a newly
 * selected line into the controls.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

public class LineGroup extends Group {
    private RadioGroup mRgLineStyle;
    private ConstraintLayout mClDashWidth;
    private DragLine mDragLine;
    private NumberAdjuster mNumAdjDashWidth;
    /**
     * False until the first showProperty finishes, so the controls set while loading the first
     * line are not applied back to it; this class never clears it.
     */
    private boolean mIsInit;
    public LineGroup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_line, null, true);
        mClDashWidth = mView.findViewById(R.id.cl_dash_width);
        mRgLineStyle = mView.findViewById(R.id.rg_line_style);
        mNumAdjDashWidth = mView.findViewById(R.id.numadj_dash_width);

        //直线样式
        mRgLineStyle.setOnCheckedChangeListener((group, checkedId) -> {
            if (mIsInit) {
                switch (checkedId) {
                    case R.id.rb_solid:
                        // Solid is style 1 and hides the dash width row; dashed is style 2 and
                        // shows it.
                        mEditor.setLineStyle(mDragLine, 1);
                        mClDashWidth.setVisibility(View.GONE);
                        break;
                    case R.id.rb_dash:
                        mEditor.setLineStyle(mDragLine, 2);
                        mClDashWidth.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        //改变虚线宽度
        mNumAdjDashWidth.setValueChangeListener(value -> {
            if (mIsInit) {
                mEditor.setDashWidth(mDragLine, DimenUtil.mm2dot(value));
            }
        });
    }

    @Override
    int getHeight() {
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView dragView) {
        // Reselecting the same line, or passing a view that is not a line, leaves the controls as
        // they are.
        if (dragView != mDragLine && dragView.getType() == DragLine.TYPE) {
            mDragLine = (DragLine) dragView;
            int lineStyle = mDragLine.getLineStyle();
            // Any style other than 2 is shown as solid, and the dash width adjuster is loaded only
            // for dashed lines.
            if (lineStyle != 2) {
                mRgLineStyle.check(R.id.rb_solid);
                mClDashWidth.setVisibility(View.GONE);
            } else {
                mRgLineStyle.check(R.id.rb_dash);
                mClDashWidth.setVisibility(View.VISIBLE);
                mNumAdjDashWidth.setValue(mDragLine.getDashWidth() / 8.0F);
            }
        }
        mIsInit = true;
    }
}
