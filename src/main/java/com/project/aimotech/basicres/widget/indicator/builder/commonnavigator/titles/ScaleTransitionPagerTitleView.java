/*
 * A single-line, centred text title whose colour and scale follow the selection fraction sent by
 * CommonNavigator. Leaving and entering fractions are both turned into an amount selected, which
 * blends the colour from normal to selected and scales the text from 0.75 up to 1. onSelected and
 * onDeselected change only the colour, not the scale.
 */
package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerTitleView;

/**
 * A title that takes the selected colour at full size when selected and the normal colour at a
 * smaller size otherwise, blending between the two while the selection moves.
 */
public class ScaleTransitionPagerTitleView extends AppCompatTextView implements IPagerTitleView {

    private static final float MIN_SCALE = 0.75f;

    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    /**
     * Both colours are 0 until set, and the blend uses whatever values are present.
     */
    private int mSelectedColor;
    private int mNormalColor;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp of horizontal padding on each side, converted by display density.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving by 0.3 means 0.7 is still selected, so a title that has fully left gets scale
        // 0.75 and the normal colour.
        apply(1 - leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        apply(enterPercent);
    }

    /** selected: 1 fully selected, 0 not selected. */
    private void apply(float selected) {
        // Clamps the fraction so colour and scale stay between the two ends.
        selected = Math.max(0, Math.min(1, selected));
        setTextColor((int) mArgbEvaluator.evaluate(selected, mNormalColor, mSelectedColor));
        // Example: selected 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
        float scale = MIN_SCALE + (1 - MIN_SCALE) * selected;
        setScaleX(scale);
        setScaleY(scale);
    }
}
