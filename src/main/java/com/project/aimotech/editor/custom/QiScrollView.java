/*
 * Scrolls a single child vertically with its own drag detection and a fling driven by an
 * OverScroller. onLayout centres the child and pins its pivot to the middle of its top edge, so
 * scaling grows the child downward and evenly to both sides. getChildVisualBounds maps the child
 * rectangle through its matrix; the scroll range and the white and background fill both use those
 * bounds. scrollTo clamps each scroll to that range, including fling steps from computeScroll, and
 * onScrollChanged passes every scroll delta to the listener.
 */
package com.project.aimotech.editor.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Vertical scroll container of the label canvas (its single child, scaled with setScaleX/Y). The
 * child is centred horizontally and scaled from its top edge, and the scroll range covers its
 * scaled height. The label background is drawn behind the child's visual bounds, outside the
 * child's own drawing.
 */
public class QiScrollView extends FrameLayout {

    private ScrollListener mScrollListener;
    private String mBackgroundPath;
    private Bitmap mBackgroundBitmap;
    /**
     * Bitmap filtering smooths the background when it is stretched to the child's bounds.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity, mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY, mLastY;
    private boolean mIsDragging;

    public QiScrollView(Context context) {
        this(context, null);
    }

    public QiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the ViewGroup default of skipping its own drawing.
        setWillNotDraw(false);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * @param path local file of the label background; null or empty removes it
     */
    public void setBackground(String path) {
        mBackgroundPath = path;
        mBackgroundBitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass only reads the picture size into options.
            BitmapFactory.decodeFile(path, options);
            // Sampled down so a large picture does not fill the memory; it only backs the view.
            options.inSampleSize = 1;
            // Halves until the width fits: width 5000 gives 5000 > 2048 so 2, 2500 > 2048 so 4,
            // and 1250 stops the loop. A file that cannot be read leaves outWidth at -1, which
            // ends the loop at once.
            while (options.outWidth / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // Null when the file cannot be decoded; then only the white rectangle is drawn.
            mBackgroundBitmap = BitmapFactory.decodeFile(path, options);
        }
        invalidate();
    }

    public String getBackgroundPath() {
        return mBackgroundPath;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Centres the child horizontally inside the padding: container 1080 wide, no padding,
        // child 800 gives left 140; a child 1200 wide gives -60, overhanging both sides equally.
        int childLeft = getPaddingLeft() + (right - left - getPaddingLeft() - getPaddingRight() - width) / 2;
        int childTop = getPaddingTop();
        child.layout(childLeft, childTop, childLeft + width, childTop + height);
        // With the pivot at the top middle, a 2x scale keeps the top edge and the horizontal
        // centre in place.
        child.setPivotX(width / 2f);
        child.setPivotY(0);
        // Re-clamps the scroll because the new layout may have shrunk the scroll range.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the white fill and background lie under the child.
        RectF bounds = getChildVisualBounds();
        if (bounds != null) {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(bounds, mPaint);
            if (mBackgroundBitmap != null) {
                // The bitmap is stretched to the bounds without keeping its aspect ratio.
                canvas.drawBitmap(mBackgroundBitmap, null, bounds, mPaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    private RectF getChildVisualBounds() {
        if (getChildCount() == 0) {
            return null;
        }
        View child = getChildAt(0);
        RectF bounds = new RectF(0, 0, child.getWidth(), child.getHeight());
        // getMatrix holds the child's scale about its pivot, and mapRect gives the axis-aligned
        // result; the offset then moves it into this view's coordinates.
        child.getMatrix().mapRect(bounds);
        bounds.offset(child.getLeft(), child.getTop());
        return bounds;
    }

    private int getScrollRange() {
        RectF bounds = getChildVisualBounds();
        if (bounds == null) {
            return 0;
        }
        // Example: scaled child bottom 2400, bottom padding 0, view height 1500 gives range 900; a
        // child that fits gives 0.
        return Math.max(0, (int) Math.ceil(bounds.bottom + getPaddingBottom() - getHeight()));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps y to 0..range; with range 0 the view stays at the top.
        super.scrollTo(x, Math.max(0, Math.min(y, getScrollRange())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // dy is positive when scrollY grows, that is when the content moves up.
            mScrollListener.onScroll(l - oldl, t - oldt);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling moves the scroll, and the next frame is requested until the
        // scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                // A touch landing during a fling is treated as a drag at once, and the fling
                // stops.
                mIsDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only when there is something to scroll, so taps and small moves still
                // reach the child.
                if (!mIsDragging && getScrollRange() > 0 && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    // mLastY restarts here so the first scroll step does not include the slop
                    // distance.
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created on the first event of a gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures this view handles itself because no child took the down event.
                if (!mIsDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    // Keeps ancestors from taking over the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsDragging) {
                    // A finger moving up (y falling) scrolls down; scrollBy goes through the
                    // clamped scrollTo.
                    scrollBy(0, (int) (mLastY - ev.getY()));
                }
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // Velocity is in pixels per second, capped at the maximum, and negated
                        // because a finger moving down scrolls the content up; the fling is
                        // bounded to 0..range.
                        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getScrollRange());
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Always consumes, so move and up events keep arriving for the whole gesture.
        return true;
    }

    public interface ScrollListener {
        /**
         * @param dx horizontal scroll change in pixels
         * @param dy vertical scroll change in pixels
         */
        void onScroll(float dx, float dy);
    }
}
