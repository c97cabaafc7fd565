/*
 * Part of the NewbieGuide stand-in (com.app.hubert.guide; no registry serves the library): the
 * overlay of one page. It dims the screen except the highlights, shows each highlight's relative
 * guide beside it and the page's layout over all, and routes taps.
 */
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {

    private static final int BACKGROUND = 0xb2000000;

    private final GuidePage page;
    private final Controller controller;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<View, HighLight> relativeGuides = new HashMap<>();

    GuideLayout(Context context, GuidePage page, Controller controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setClickable(true);
    }

    void inflatePage() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (HighLight highLight : page.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.relativeGuide != null) {
                View guide = inflater.inflate(options.relativeGuide.getLayout(), this, false);
                addView(guide);
                relativeGuides.put(guide, highLight);
            }
        }
        if (page.getLayoutResId() != 0) {
            View view = inflater.inflate(page.getLayoutResId(), this, false);
            addView(view);
            for (int id : page.getClickToDismissIds()) {
                View dismiss = view.findViewById(id);
                if (dismiss != null) {
                    dismiss.setOnClickListener(v -> controller.next());
                }
            }
            if (page.getOnLayoutInflatedListener() != null) {
                page.getOnLayoutInflatedListener().onLayoutInflated(view, controller);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, HighLight> entry : relativeGuides.entrySet()) {
            View guide = entry.getKey();
            RelativeGuide relativeGuide = entry.getValue().getOptions().relativeGuide;
            RectF rect = entry.getValue().getRectF(this);
            int width = guide.getMeasuredWidth();
            int height = guide.getMeasuredHeight();
            int padding = relativeGuide.getPadding();
            float x = rect.left;
            float y = rect.top;
            switch (relativeGuide.getGravity()) {
                case Gravity.LEFT:
                    x = rect.left - padding - width;
                    break;
                case Gravity.RIGHT:
                    x = rect.right + padding;
                    break;
                case Gravity.TOP:
                    y = rect.top - padding - height;
                    break;
                default:
                    y = rect.bottom + padding;
                    break;
            }
            int gx = (int) Math.max(0, Math.min(x, getWidth() - width));
            int gy = (int) Math.max(0, Math.min(y, getHeight() - height));
            guide.layout(gx, gy, gx + width, gy + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(BACKGROUND);
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            if (highLight.getShape() == HighLight.Shape.CIRCLE) {
                canvas.drawCircle(rect.centerX(), rect.centerY(),
                        Math.max(rect.width(), rect.height()) / 2, clearPaint);
            } else {
                canvas.drawRect(rect, clearPaint);
            }
        }
        canvas.restoreToCount(layer);
        for (HighLight highLight : page.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, highLight.getRectF(this));
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (HighLight highLight : page.getHighLights()) {
                HighlightOptions options = highLight.getOptions();
                if (options != null && options.onClickListener != null
                        && highLight.getRectF(this).contains(event.getX(), event.getY())) {
                    options.onClickListener.onClick(highLight.getView() != null ? highLight.getView() : this);
                    return true;
                }
            }
            if (page.isEverywhereCancelable()) {
                controller.next();
            }
        }
        return true;
    }
}
