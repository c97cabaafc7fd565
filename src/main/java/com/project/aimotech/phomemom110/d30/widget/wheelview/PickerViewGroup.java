/*
 * Lays out picker wheels side by side in a horizontal row.
 */
package com.project.aimotech.phomemom110.d30.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of picker wheels of equal width.
 */
public class PickerViewGroup extends LinearLayout {

    public PickerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    protected void settlePickerView(PickerView pickerView) {
        // Zero width with weight 1 gives each added wheel an equal share of the row's width.
        addView(pickerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
