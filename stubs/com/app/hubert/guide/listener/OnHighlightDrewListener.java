/*
 * Stand-in for the NewbieGuide library's highlight-drawing listener (com.app.hubert.guide; no
 * registry serves it): called after a highlight is cut out, to draw on top of it.
 */
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {

    void onHighlightDrew(Canvas canvas, RectF rectF);
}
