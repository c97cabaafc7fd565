/*
 * Adds a bounce to a RecyclerView: setUpOverScroll wraps the list in an adapter that reports
 * whether it sits at its start or end edge, turns off the platform glow and installs a BounceDecor
 * as the touch listener. While the list is at an edge and the finger moves past it, the decor
 * translates the view and consumes the touch; on release the translation animates back to zero.
 */
package com.project.aimotech.phomemom110.d30.widget.overscroll;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.widget.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Gives a list the bounce effect: dragged past its first or last item, the list follows the
 * finger at a third of the distance and springs back when released.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Divides finger travel: a 90 px pull past the top moves the list 30 px.
     */
    private static final float DRAG_RATIO = 3f;
    private static final long BOUNCE_BACK_MILLIS = 200;

    public static BounceDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        IOverScrollDecoratorAdapter adapter = new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return recyclerView;
            }

            @Override
            public boolean isInAbsoluteStart() {
                // Direction -1 asks whether the list can still scroll toward its start; when it
                // cannot, it is at the start edge.
                return orientation == ORIENTATION_HORIZONTAL
                        ? !recyclerView.canScrollHorizontally(-1) : !recyclerView.canScrollVertically(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return orientation == ORIENTATION_HORIZONTAL
                        ? !recyclerView.canScrollHorizontally(1) : !recyclerView.canScrollVertically(1);
            }
        };
        BounceDecor decor = new BounceDecor(adapter, orientation == ORIENTATION_HORIZONTAL);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Replaces any touch listener set on the list earlier.
        recyclerView.setOnTouchListener(decor);
        return decor;
    }

    public static class BounceDecor implements View.OnTouchListener {
        private final IOverScrollDecoratorAdapter adapter;
        private final boolean horizontal;
        /**
         * Raw position the current pull is measured from; NaN means no gesture is in progress.
         */
        private float downPos = Float.NaN;

        BounceDecor(IOverScrollDecoratorAdapter adapter, boolean horizontal) {
            this.adapter = adapter;
            this.horizontal = horizontal;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because translating the view would otherwise shift
            // the view-relative position under a still finger.
            float pos = horizontal ? event.getRawX() : event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downPos = pos;
                    // Not consumed, so the list still gets the down event and scrolls normally.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (Float.isNaN(downPos)) {
                        downPos = pos;
                    }
                    float delta = pos - downPos;
                    // A positive delta pulls toward the start edge and a negative one toward the
                    // end; consuming the move keeps the list from scrolling while offset.
                    if ((delta > 0 && adapter.isInAbsoluteStart()) || (delta < 0 && adapter.isInAbsoluteEnd())) {
                        setOffset(delta / DRAG_RATIO);
                        return true;
                    }
                    // Away from an edge the anchor follows the finger, so a later pull is measured
                    // from where the edge is reached.
                    downPos = pos;
                    setOffset(0);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downPos = Float.NaN;
                    View view = adapter.getView();
                    if (horizontal) {
                        view.animate().translationX(0).setDuration(BOUNCE_BACK_MILLIS).start();
                    } else {
                        view.animate().translationY(0).setDuration(BOUNCE_BACK_MILLIS).start();
                    }
                    // Not consumed, so the list still handles the release.
                    return false;
                default:
                    return false;
            }
        }

        private void setOffset(float offset) {
            if (horizontal) {
                adapter.getView().setTranslationX(offset);
            } else {
                adapter.getView().setTranslationY(offset);
            }
        }
    }
}
