/*
 * Shows and edits one shape item. showProperty binds a DragFigure and mirrors its shape code, fill
 * flag and line width into four radio buttons, a switch and an adjuster. Each control's listener
 * writes its change back through mEditor, using the same shape codes 1 to 4 that showProperty
 * reads. Every listener returns early while no figure is bound.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.Switch;

import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.editor.abs.IFigure;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

public class FigureGroup extends Group {


    private RadioButton mRbRectangle;
    private RadioButton mRbRoundRectangle;
    private RadioButton mRbOval;
    private RadioButton mRbCircle;
    private Switch mSwitchPadding;
    private NumberAdjuster mNumAdjLineWidth;

    private DragFigure mFigure;

    public FigureGroup(Context context) {
        super(context);
    }

    @Override
    public void showProperty(DragView view) {

        // Skips re-binding when the same figure is already shown or the view is not a figure.
        if (view == mFigure || !(view instanceof IFigure)) return;
        mFigure = ((DragFigure) view);

        // 1 rectangle, 2 round rectangle, 3 oval, 4 circle
        switch (mFigure.getFigure()) {
            // A shape code outside 1 to 4 leaves the radio buttons as they were.
            case 1:
                mRbRectangle.setChecked(true);
                break;
            case 2:
                mRbRoundRectangle.setChecked(true);
                break;
            case 3:
                mRbOval.setChecked(true);
                break;
            case 4:
                mRbCircle.setChecked(true);
                break;
        }
        // Click listeners are not called by setChecked or by a programmatic change, so filling the
        // widgets here does not write back to the editor.
        mSwitchPadding.setChecked(mFigure.isFill());
        mNumAdjLineWidth.setValue(mFigure.getLineWidth());
    }


    @Override
    void initView() {
        int resource = R.layout.common_layout_figure_property;
        mView = LayoutInflater.from(mContext).inflate(resource, null, false);

        mRbRectangle = mView.findViewById(R.id.rb_figure_rectangle);
        mRbRoundRectangle = mView.findViewById(R.id.rb_figure_round_rectangle);
        mRbOval = mView.findViewById(R.id.rb_figure_oval);
        mRbCircle = mView.findViewById(R.id.rb_figure_circle);
        mSwitchPadding = mView.findViewById(R.id.switch_padding);
        mNumAdjLineWidth = mView.findViewById(R.id.numadj_line_width);

        mRbRectangle.setOnClickListener(view -> {
            // No figure exists until showProperty binds one, so clicks before that are ignored.
            if (mFigure == null) return;
            mEditor.setFigure(mFigure, 1);
        });

        mRbRoundRectangle.setOnClickListener(view -> {
            if (mFigure == null) return;
            mEditor.setFigure(mFigure, 2);
        });

        mRbOval.setOnClickListener(view -> {
            if (mFigure == null) return;
            mEditor.setFigure(mFigure, 3);
        });

        mRbCircle.setOnClickListener(view -> {
            if (mFigure == null) return;
            mEditor.setFigure(mFigure, 4);
        });

        // This toggles the fill rather than setting it from the switch state, and it relies on the
        // switch already matching the figure.
        mSwitchPadding.setOnClickListener(view -> {
            if (mFigure == null) return;
            mEditor.toggleTile(mFigure);
        });

        mNumAdjLineWidth.setValueChangeListener(value -> {
            if (mFigure == null) return;
            mEditor.setLineWidth(mFigure, value);
        });
    }

    @Override
    int getHeight() {
        // The panel takes the same height as the soft keyboard.
        return mManager.getKeyboardHeight();
    }
}
