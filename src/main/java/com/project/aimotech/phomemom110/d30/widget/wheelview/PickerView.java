/*
 * Scrolls a list of text items vertically by a pixel offset, where an offset of i * itemHeight
 * puts item i in the middle. Touch moves change only the offset. On release, either the
 * OverScroller flings or settle snaps to the nearest item. computeScroll copies the scroller's
 * position into the offset each frame and calls settle again once it stops. The selection is
 * recomputed from the offset only when the wheel rests, when the adapter changes or when a
 * position is set, and the listener hears each change with the old and new positions.
 */
package com.project.aimotech.phomemom110.d30.widget.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A vertical wheel of text items: drag or fling it, and it settles on the item nearest the
 * middle, which becomes the selected one. With the gradient on, items fade away from the middle.
 */
public class PickerView extends View {

    /**
     * Number of rows the default height holds: the middle row plus two above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final boolean isOpenGradient;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch of a gesture and recycled at its end, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    private Adapter<? extends PickerItem> adapter;
    private OnSelectedItemChangedListener listener;
    private final int itemHeight;
    /**
     * Scroll position in pixels, kept within 0..maxOffset(); with itemHeight 108, an offset of 216
     * centers item 2.
     */
    private int offset;
    /**
     * Starts at 0 and changes only through updateSelection, which also tells the listener.
     */
    private int selectedItemPosition;
    private float lastY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; isScrolling reports it.
     */
    private boolean dragging;

    public PickerView(Context context, boolean isOpenGradient) {
        super(context);
        this.isOpenGradient = isOpenGradient;
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // Row height in pixels is 36 dp, e.g. 108 px at density 3; all the offset arithmetic below
        // divides by it.
        itemHeight = (int) (36 * density);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(Adapter<? extends PickerItem> adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        // Any fling or snap is stopped first, or computeScroll would overwrite the offset set here
        // on the next frame.
        scroller.forceFinished(true);
        // Out-of-range positions clamp to the first or last item; with no items the offset becomes
        // 0.
        offset = clampPosition(position) * itemHeight;
        updateSelection();
        invalidate();
    }

    public boolean isScrolling() {
        return dragging || !scroller.isFinished();
    }

    public void notifyDataSetChanged() {
        // Pulls the offset back when the list shrank: 10 items cut to 4 lowers it to 3 *
        // itemHeight, so the last item sits in the middle.
        offset = Math.min(offset, maxOffset());
        updateSelection();
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private int maxOffset() {
        return Math.max(0, (count() - 1) * itemHeight);
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, count() - 1));
    }

    private void updateSelection() {
        // Nearest item to the middle: offset 170 with itemHeight 108 gives 1.57, which rounds to
        // 2; with no items clampPosition yields 0.
        int position = clampPosition(Math.round(offset / (float) itemHeight));
        if (position != selectedItemPosition) {
            int previous = selectedItemPosition;
            selectedItemPosition = position;
            if (listener != null) {
                listener.onSelectedItemChanged(this, previous, position);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for three text sizes of width and five rows of height; resolveSize keeps each
        // within the parent's constraint.
        int width = resolveSize((int) (paint.getTextSize() * 3), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Only items that can fall inside the view are drawn, plus one row of margin on each side;
        // near the top the division can go negative, hence the max with 0.
        int first = Math.max(0, (offset - getHeight() / 2) / itemHeight - 1);
        int last = Math.min(count - 1, (offset + getHeight() / 2) / itemHeight + 1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the text height and centers
        // each label on y.
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = first; i <= last; i++) {
            // Item i sits i rows below the middle, shifted up by the scroll offset.
            float y = centerY + i * itemHeight - offset;
            if (isOpenGradient) {
                float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
                // Alpha falls linearly from 255 in the middle to 51 (20 percent) at the top or
                // bottom edge, and halfway out gives 153; the paint is shared, so the else branch
                // resets it.
                paint.setAlpha((int) (255 * (1f - 0.8f * distance)));
            } else {
                paint.setAlpha(255);
            }
            canvas.drawText(adapter.getItem(i).getText(), x, y + baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no items lets the touch go to other views.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or snap where it is.
                scroller.forceFinished(true);
                dragging = true;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset and brings later items to the middle; the
                // offset is clamped with no overscroll, and the selection does not update while
                // dragging.
                offset = Math.max(0, Math.min(maxOffset(), offset + (int) (lastY - event.getY())));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Velocity is in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Negated because an upward finger gives a negative Y velocity but must raise the
                // offset.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Flings within 0..maxOffset(); computeScroll settles once the fling ends.
                    scroller.fling(0, offset, 0, velocity, 0, 0, 0, maxOffset());
                } else {
                    settle();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        // Pixel offset of the nearest item: offset 270 with itemHeight 108 rounds 2.5 to 3 and
        // targets 324.
        int target = clampPosition(Math.round(offset / (float) itemHeight)) * itemHeight;
        if (target != offset) {
            // the selection is reported once the wheel has come to rest
            scroller.startScroll(0, offset, 0, target - offset);
        } else {
            updateSelection();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the animation and returns false once it has ended and been
        // read, so this body runs on each frame of a fling or snap.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            // After a fling this starts the snap; after a snap the offset is on an item and settle
            // reports the selection.
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    public interface PickerItem {
        String getText();
    }

    /**
     * Items are read by index for each visible row on every draw; call notifyDataSetChanged after
     * the data changes.
     */
    public abstract static class Adapter<T extends PickerItem> {
        public abstract int getItemCount();

        public abstract T getItem(int index);
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition);
    }
}
