/*
 * Shows text with an icon drawn above it, at a fixed box size instead of the drawable's own size.
 * The three-argument constructor reads the icon width, height, drawable and gap from XML
 * attributes, with fallbacks of 26dp square and a 1dp gap, and then applies them. The other
 * constructors chain into it. setTopDrawable(Drawable) swaps the icon later and keeps the size and
 * gap read at construction.
 */
package com.project.aimotech.phomemom110.d30.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;

public class CompoundIconTextView extends AppCompatTextView {

    /**
     * These start values repeat the XML fallbacks; init, reached from every constructor,
     * overwrites all four fields before any icon is applied.
     */
    private int mIconWidth = ScreenUtil.dp2px(26);
    private int mIconHeight = ScreenUtil.dp2px(26);
    private Drawable topIconRes;
    private int mIconMargin = ScreenUtil.dp2px(1);

    public CompoundIconTextView(Context context) {
        this(context, null);
    }

    public CompoundIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompoundIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleRes is 0, so values come only from the XML attributes, the theme and
        // defStyleAttr.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.d30_CompoundIconTextView, defStyleAttr, 0);
        try {
            mIconWidth = ta.getDimensionPixelSize(R.styleable.d30_CompoundIconTextView_d30_icon_width, ScreenUtil.dp2px(26));
            mIconHeight = ta.getDimensionPixelSize(R.styleable.d30_CompoundIconTextView_d30_icon_height, ScreenUtil.dp2px(26));
            topIconRes = ta.getDrawable(R.styleable.d30_CompoundIconTextView_d30_topIconRes);
            mIconMargin = ta.getDimensionPixelOffset(R.styleable.d30_CompoundIconTextView_d30_iconMargin, ScreenUtil.dp2px(1));

        } finally {
            // Recycling in finally returns the array to its pool even if an attribute lookup
            // throws.
            ta.recycle();
        }
        setTopDrawable();
    }

    private void setTopDrawable() {
        if (topIconRes != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so the configured box
            // is set here; a null icon just clears the top slot.
            topIconRes.setBounds(0, 0, mIconWidth, mIconHeight);
        }
        setCompoundDrawables(null, topIconRes, null, null);
        // The gap between the icon and the text.
        setCompoundDrawablePadding(mIconMargin);
    }

    public void setTopDrawable(Drawable topDrawable) {
        this.topIconRes = topDrawable;
        setTopDrawable();
    }

    public Drawable getTopIconRes() {
        return topIconRes;
    }
}
