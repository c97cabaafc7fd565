/*
 * A View that draws a column of strings around a fixed centre band and turns one float scroll
 * position into rows, where row i is centred at i times the row height. Touch moves that position
 * directly. On release an animation settles it on a whole row, and the listener is called only
 * when a settle ends without being cancelled. In loop mode, indices wrap by the item count, so the
 * scroll can run past either end until a settle folds it back into one turn. Without looping,
 * scrolling and settling are clamped to the items.
 */
package com.project.aimotech.basicres.widget.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The selected row sits in the middle; the user drags, flings or taps a row
 * and the wheel settles on a whole row, then tells the listener. Positions set by code are clamped
 * to the items and never reach the listener.
 */
public class LoopView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Size of the centre text in sp; outer rows use 90% of it.
     */
    private static final float TEXT_SIZE_SP = 16f;

    private final Paint mPaintCenter;
    private final Paint mPaintOuter;
    private final Paint mPaintLine;
    /**
     * Row height is 2.2 times the centre text size in pixels, so it grows with the user's font
     * scale.
     */
    private final float mItemHeight;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private List<String> mItems = new ArrayList<>();
    /**
     * Always odd, so one row sits in the middle.
     */
    private int mVisibleCount = 7;
    private boolean mLoop = true;
    /** Scroll position in pixels: row i is centred when mScroll == i * mItemHeight. */
    private float mScroll;
    private OnItemSelectedListener mListener;

    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCenter.setTextSize(textSize);
        mPaintCenter.setColor(0xFF222222);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintOuter = new Paint(mPaintCenter);
        mPaintOuter.setTextSize(textSize * 0.9f);
        mPaintOuter.setColor(0xFF8A96A8);
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setColor(0xFFE3E7ED);
        mPaintLine.setStrokeWidth(getResources().getDisplayMetrics().density);
        mItemHeight = textSize * 2.2f;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Replaces the items; the selected index stays, clamped to the new last item.
     */
    public void setItems(List<String> items) {
        // Read before the list changes, so the selection is kept by index, not by value.
        int selected = getSelectedItem();
        mItems = items == null ? new ArrayList<>() : items;
        // Stops any running settle, so it cannot report an index against the new items.
        stopAnimation();
        setPosition(selected);
        requestLayout();
        invalidate();
    }

    /**
     * Rows shown at once; an even count is raised by one so that one row is in the middle.
     */
    public void setItemsVisibleCount(int count) {
        // Example: 4 becomes 5, 0 becomes 1, and any negative count becomes 1.
        mVisibleCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    /**
     * A looping wheel goes on from the last item to the first; it loops by default.
     */
    public void setLoopEnable(boolean loop) {
        // A looping scroll outside the first turn maps to the same wrapped index before looping is
        // turned off.
        int selected = getSelectedItem();
        mLoop = loop;
        setPosition(selected);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The position is clamped to the items and the listener is not called. A running settle is
     * cancelled, so it cannot report either.
     */
    public void setCurrentPosition(int position) {
        stopAnimation();
        setPosition(position);
        invalidate();
    }

    /**
     * The index of the item in the middle row, 0 when there are no items.
     */
    public int getSelectedItem() {
        int size = mItems.size();
        if (size == 0) {
            return 0;
        }
        // Nearest row, then wrapped or clamped. Example with 5 items, looping: row -2 gives ((-2 %
        // 5) + 5) % 5 = 3, and row 7 gives 2.
        int index = Math.round(mScroll / mItemHeight);
        if (mLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(index, size - 1));
    }

    private void setPosition(int position) {
        int size = mItems.size();
        // Always within the first turn, even when looping.
        mScroll = size == 0 ? 0 : Math.max(0, Math.min(position, size - 1)) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mPaintCenter.measureText(item));
        }
        // Width is the widest item plus one row height of margin; resolveSize then fits the ideal
        // size to the parent's spec.
        int width = (int) (textWidth + mItemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mItemHeight * mVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // The two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaintLine);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaintLine);
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        float position = mScroll / mItemHeight;
        float half = mVisibleCount / 2f;
        // Starts one row past each half-window edge, and the distance check below keeps only rows
        // within half the visible count. Example: position 2.4 with 7 rows (half 3.5) loops i from
        // -2 to 6 and draws rows -1 to 5.
        for (int i = (int) Math.floor(position - half); i <= (int) Math.ceil(position + half); i++) {
            // Without looping, rows off either end are skipped and leave blank space.
            int index = mLoop ? ((i % size) + size) % size : i;
            if (index < 0 || index >= size) {
                continue;
            }
            float distance = Math.abs(i - position);
            if (distance > half) {
                continue;
            }
            // Only a row less than half a row from the centre uses the centre paint. Outer rows
            // fade with distance: at distance 2 with 7 rows, alpha is 255 * (1 - 2 / 4.5) = 141.
            Paint paint = distance < 0.5f ? mPaintCenter : mPaintOuter;
            if (paint == mPaintOuter) {
                paint.setAlpha((int) (255 * (1 - distance / (half + 1))));
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float rowCenter = centerY + (i - position) * mItemHeight;
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
            // the row.
            canvas.drawText(mItems.get(index), centerX, rowCenter - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, or while disabled, the view does not take the gesture.
        if (mItems.isEmpty() || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (getParent() != null) {
                    // Keeps parents from intercepting the rest of a gesture that starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until the finger moves past the touch slop, the gesture counts as a tap.
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger up raises the scroll, which brings later rows to the
                    // centre.
                    scrollBy(mLastY - event.getY());
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    float target = mScroll;
                    // Example: an upward fling at -2000 px/s moves the target 600px forward, about
                    // 600 / rowHeight rows.
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // A fling runs on for about a third of a second at the release speed.
                        target -= velocity * 0.3f;
                    }
                    settleTo(Math.round(target / mItemHeight));
                } else {
                    // A tap selects the row it hits.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Adds the tap's row distance from the centre. Example: with 50px rows, a tap
                    // 120px below centre rounds to 2 rows further on.
                    settleTo(Math.round(mScroll / mItemHeight) + Math.round((event.getY() - centerY) / mItemHeight));
                    performClick();
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles on the nearest row and reports it when the
                // animation ends.
                settleTo(Math.round(mScroll / mItemHeight));
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void scrollBy(float dy) {
        mScroll += dy;
        if (!mLoop) {
            // Without looping, the scroll stays between the first and the last row.
            mScroll = Math.max(0, Math.min(mScroll, (mItems.size() - 1) * mItemHeight));
        }
        invalidate();
    }

    /**
     * Animates to a whole row and then reports it to the listener.
     */
    private void settleTo(int row) {
        if (!mLoop) {
            // Looping rows may be negative or past the end; they are wrapped only after the
            // animation.
            row = Math.max(0, Math.min(row, mItems.size() - 1));
        }
        float target = row * mItemHeight;
        stopAnimation();
        // 60ms for each row travelled, kept between 150 and 600ms. Example: 4 rows take 240ms.
        long duration = (long) Math.max(150, Math.min(600, Math.abs(target - mScroll) / mItemHeight * 60));
        mAnimator = ValueAnimator.ofFloat(mScroll, target);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mScroll = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled settle from reporting.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                mAnimator = null;
                // Keeps a looping wheel's scroll within one turn.
                setPosition(getSelectedItem());
                invalidate();
                if (mListener != null) {
                    mListener.onItemSelected(getSelectedItem());
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a running settle so it stops updating a detached view, and the cancel flag stops
        // it from reporting.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
