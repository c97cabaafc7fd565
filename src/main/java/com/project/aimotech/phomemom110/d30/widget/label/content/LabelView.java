/*
 * A LinearLayout whose constructors all chain to the three-argument one, which stores the context;
 * it adds no layout or drawing behaviour of its own.
 */
package com.project.aimotech.phomemom110.d30.widget.label.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LabelView extends LinearLayout {

    private Context context;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


}
