/*
 * Shows an image file, loaded from a path, as a draggable element that can be turned in
 * right-angle steps. The constructor loads a downscaled bitmap and sets a 100 by 100 content size.
 * onDraw rotates the canvas by mDegree and translates it back into the view. It then either
 * stretches the bitmap over the padded area or fits it, centered, with its aspect ratio kept. Each
 * draw records the on-screen drawn size in mBitmapWidth and mBitmapHeight, which subclasses read
 * later. State is captured as an IconState plus the path, and copies are rebuilt from that state.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.IconState;

public class DragIcon extends DragView<IconState> implements IView {

    public static final int TYPE = 3;

    /**
     * When true, onDraw stretches the bitmap over the whole padded area. When false, it keeps the
     * bitmap's aspect ratio and centers it.
     */
    protected boolean mIsTile = false;

    protected Bitmap mBitmap;
    /**
     * Size the bitmap occupies on screen after rotation, horizontal then vertical, updated on
     * every onDraw. For 90 and 270 degrees these come from the local y and x spans respectively.
     */
    protected int mBitmapWidth, mBitmapHeight;

    protected String mPath;
    private Paint mPaint;

    public DragIcon(Context context, String path) {
        super(context);
        mPath = path;
        // Runs before init so mBitmap exists for the first draw; passing 0 makes loadBitmap use
        // its default limit.
        loadBitmap(0);
        init();
        setContentSize(100, 100);
    }

    private void init() {
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setAntiAlias(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The canvas turns about its origin, so each case below translates it to bring the rotated
        // content back inside the view's bounds.
        canvas.rotate(mDegree);

        int startX, startY, endX, endY;

        if (mIsTile) {
            // Stretch the bitmap over the whole content area
            startX = getPaddingLeft();
            startY = getPaddingTop();

            switch (mDegree) {
                case 90:
                    // After rotate(90) and this shift, local x runs down the view's height and
                    // local y runs across its width. That is why the end points below swap
                    // getWidth and getHeight.
                    canvas.translate(0, -getMeasuredWidth());
                    endX = getHeight() - getPaddingRight();
                    endY = getWidth() - getPaddingBottom();
                    // Stores the on-screen horizontal extent, which after the quarter turn is the
                    // local y span.
                    mBitmapWidth = endY - startY;
                    mBitmapHeight = endX - startX;
                    break;
                case 180:
                    canvas.translate(-getMeasuredWidth(), -getMeasuredHeight());
                    endX = getWidth() - getPaddingRight();
                    endY = getHeight() - getPaddingBottom();
                    mBitmapWidth = endX - startX;
                    mBitmapHeight = endY - startY;
                    break;
                case 270:
                    canvas.translate(-getMeasuredHeight(), 0);
                    endX = getHeight() - getPaddingRight();
                    endY = getWidth() - getPaddingBottom();
                    mBitmapWidth = endY - startY;
                    mBitmapHeight = endX - startX;
                    break;
                case 0:
                    endX = getWidth() - getPaddingRight();
                    endY = getHeight() - getPaddingBottom();
                    mBitmapWidth = endX - startX;
                    mBitmapHeight = endY - startY;
                    break;
                default:
                    endX = 0;
                    endY = 0;
                    break;
            }
        } else {
            // Fit the bitmap into the content area keeping its aspect ratio, centered
            switch (mDegree) {
                case 90:
                    canvas.translate(0, -getMeasuredWidth());
                    // The quarter turn lays the bitmap's width along the view's height, so each
                    // content side is divided by the opposite bitmap side to get the two scale
                    // factors.
                    float ratioHeight90 = getContentHeight() / Float.valueOf(mBitmap.getWidth());
                    float ratioWidth90 = getContentWidth() / Float.valueOf(mBitmap.getHeight());
                    // The smaller factor is used so the bitmap fits both ways. It then spans the
                    // padded local x range and is centered on half the view's width.
                    if (ratioHeight90 < ratioWidth90) {
                        startX = getPaddingLeft();
                        endX = getHeight() - getPaddingRight();
                        startY = (int) (getWidth() / 2 - ratioHeight90 * mBitmap.getHeight() / 2);
                        endY = (int) (getWidth() / 2 + ratioHeight90 * mBitmap.getHeight() / 2);
                    } else {
                        startY = getPaddingTop();
                        endY = getWidth() - getPaddingBottom();
                        startX = (int) (getHeight() / 2 - ratioWidth90 * mBitmap.getWidth() / 2);
                        endX = (int) (getHeight() / 2 + ratioWidth90 * mBitmap.getWidth() / 2);
                    }
                    mBitmapWidth = endY - startY;
                    mBitmapHeight = endX - startX;
                    break;
                case 180:
                    canvas.translate(-getMeasuredWidth(), -getMeasuredHeight());
                    float ratioWidth180 = getContentWidth() / Float.valueOf(mBitmap.getWidth());
                    float ratioHeight180 = getContentHeight() / Float.valueOf(mBitmap.getHeight());
                    if (ratioWidth180 < ratioHeight180) {
                        startX = getPaddingLeft();
                        endX = getWidth() - getPaddingRight();
                        startY = (int) (getHeight() / 2 - ratioWidth180 * mBitmap.getHeight() / 2);
                        endY = (int) (getHeight() / 2 + ratioWidth180 * mBitmap.getHeight() / 2);
                    } else {
                        startY = getPaddingTop();
                        endY = getHeight() - getPaddingBottom();
                        startX = (int) (getWidth() / 2 - ratioHeight180 * mBitmap.getWidth() / 2);
                        endX = (int) (getWidth() / 2 + ratioHeight180 * mBitmap.getWidth() / 2);
                    }
                    mBitmapWidth = endX - startX;
                    mBitmapHeight = endY - startY;
                    break;
                case 270:
                    canvas.translate(-getMeasuredHeight(), 0);
                    float ratioHeight270 = getContentHeight() / Float.valueOf(mBitmap.getWidth());
                    float ratioWidth270 = getContentWidth() / Float.valueOf(mBitmap.getHeight());
                    if (ratioHeight270 < ratioWidth270) {
                        startX = getPaddingLeft();
                        endX = getHeight() - getPaddingRight();
                        startY = (int) (getWidth() / 2 - ratioHeight270 * mBitmap.getHeight() / 2);
                        endY = (int) (getWidth() / 2 + ratioHeight270 * mBitmap.getHeight() / 2);
                    } else {
                        startY = getPaddingTop();
                        endY = getWidth() - getPaddingBottom();
                        startX = (int) (getHeight() / 2 - ratioWidth270 * mBitmap.getWidth() / 2);
                        endX = (int) (getHeight() / 2 + ratioWidth270 * mBitmap.getWidth() / 2);
                    }
                    mBitmapWidth = endY - startY;
                    mBitmapHeight = endX - startX;
                    break;
                case 0:
                    // Example: content 200 by 100 and a 400 by 100 bitmap give ratios 0.5 and 1.0,
                    // so width limits the fit. The bitmap fills the padded width and is 0.5 × 100
                    // = 50 tall, centered on getHeight() / 2.
                    float ratioWidth0 = getContentWidth() / Float.valueOf(mBitmap.getWidth());
                    float ratioHeight0 = getContentHeight() / Float.valueOf(mBitmap.getHeight());
                    if (ratioWidth0 < ratioHeight0) {
                        startX = getPaddingLeft();
                        endX = getWidth() - getPaddingRight();
                        startY = (int) (getHeight() / 2 - ratioWidth0 * mBitmap.getHeight() / 2);
                        endY = (int) (getHeight() / 2 + ratioWidth0 * mBitmap.getHeight() / 2);
                    } else {
                        startY = getPaddingTop();
                        endY = getHeight() - getPaddingBottom();
                        startX = (int) (getWidth() / 2 - ratioHeight0 * mBitmap.getWidth() / 2);
                        endX = (int) (getWidth() / 2 + ratioHeight0 * mBitmap.getWidth() / 2);
                    }
                    mBitmapWidth = endX - startX;
                    mBitmapHeight = endY - startY;
                    break;
                default:
                    startX = 0;
                    startY = 0;
                    endX = 0;
                    endY = 0;
                    break;
            }
        }

        // Maps the whole bitmap onto the computed rectangle, scaling it to that size, with
        // anti-aliasing off in the paint.
        canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(startX, startY, endX, endY), mPaint);

        // Restores the canvas saved before rotating so the rotation and translation do not carry
        // past this draw.
        canvas.restore();
    }

    @Override
    public DragIcon copy() {
        // Goes through a state snapshot, so the new view reloads its bitmap from the path instead
        // of sharing this one.
        return getViewByState(getContext(), getState());
    }

    public static DragIcon getViewByState(Context context, IconState state) {
        // The constructor loads the image from the path before setState applies the stored
        // geometry.
        DragIcon view = new DragIcon(context, state.path);
        view.setState(state);
        return view;
    }

    @Override
    public void setState(IconState state) {
        super.setState(state);
    }

    @Override
    public IconState getState() {
        IconState state = new IconState();
        // Fills the fields shared by the drag views; only the path is specific to icons.
        getState(state);
        state.path = mPath;
        return state;
    }

    /**
     * Passes maxWidth to BitmapUtil, with zero or negative values replaced by 384.
     */
    protected void loadBitmap(int maxWidth) {
        if (maxWidth <= 0) {
            maxWidth = 384;
        }
        // An empty path leaves mBitmap as it was.
        if (!TextUtils.isEmpty(mPath)) {
            mBitmap = BitmapUtil.loadBitmap(mPath, maxWidth);
            if (mBitmap == null) {
                // A failed load is replaced by a blank 100 by 100 bitmap so drawing still has a
                // source to scale.
                mBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            }
        }
    }


    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public IView getView() {
        return this;
    }

    @Override
    public int getMinimumHeight() {
        // Fixed lower bound of 18 for both sides, independent of the bitmap size.
        return 18;
    }

    @Override
    public int getMinimumWidth() {
        return 18;
    }
}
