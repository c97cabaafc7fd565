/*
 * Stand-in for the NewbieGuide library's highlight (com.app.hubert.guide; no registry serves it):
 * a view or a fixed rectangle left uncovered by the guide's dim background.
 */
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, RECTANGLE
    }

    private final View view;
    private final RectF rect;
    private final Shape shape;
    private final HighlightOptions options;

    HighLight(View view, RectF rect, Shape shape, HighlightOptions options) {
        this.view = view;
        this.rect = rect;
        this.shape = shape;
        this.options = options;
    }

    public View getView() {
        return view;
    }

    public Shape getShape() {
        return shape;
    }

    public HighlightOptions getOptions() {
        return options;
    }

    /** Where the highlight is, in the coordinates of the given overlay. */
    public RectF getRectF(View overlay) {
        if (view == null) {
            return new RectF(rect);
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        overlay.getLocationInWindow(origin);
        float left = at[0] - origin[0];
        float top = at[1] - origin[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
