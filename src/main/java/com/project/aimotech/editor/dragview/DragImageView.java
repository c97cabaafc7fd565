/*
 * Adds color conversion and a stretch toggle to the icon view for user images. fixColorMode
 * applies a gray, threshold or dither mode to the loaded bitmap in place, so switching away from a
 * converted mode first reloads the source. For printing, setPrintMode reloads the file at full
 * size and cuts it down to the size last drawn on screen.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.project.aimotech.basiclib.constant.ColorMode;
import com.project.aimotech.basiclib.entity.ImageProperty;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.editor.abs.IImage;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.ImageState;
import com.project.aimotech.lens.XBitmapUtil;

public class DragImageView extends DragIcon implements IImage {

    public static final int TYPE = 5;

    private Bitmap mOriBitmap;

    private int mColorMode = ColorMode.ORIGINAL;

    public DragImageView(Context context, String path) {
        super(context, path);
        // This constructor takes color mode and stretch from the shared ImageProperty defaults.
        mColorMode = ImageProperty.colorMode;
        fixColorMode();
        mIsTile = ImageProperty.fitXY;
    }

    /**
     * Used when rebuilding from state. Color mode stays ORIGINAL here, and setState applies the
     * stored one.
     */
    public DragImageView(Context context, String path, boolean fitXY) {
        super(context, path);
        mIsTile = fitXY;
    }

    @Override
    public void setColorMode(int colorMode) {
        if (colorMode == mColorMode) return;
        // The current bitmap was already converted, reload the source first
        if (mColorMode != ColorMode.ORIGINAL) {
            loadBitmap(0);
        }
        mColorMode = colorMode;
        fixColorMode();
        invalidate();
    }

    @Override
    public DragImageView copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragImageView getViewByState(Context context, ImageState state) {
        DragImageView view = new DragImageView(context, state.path, state.isTile);
        view.setState(state);
        return view;
    }

    public void setPrintMode(boolean printMode) {
        if (!TextUtils.isEmpty(mPath)) {
            if (printMode) {
                // Passes 0 straight to BitmapUtil, bypassing loadBitmap's 384 default. It then
                // scales and center-crops the result to mBitmapWidth by mBitmapHeight, so onDraw
                // must have run first to set those sizes.
                mBitmap = BitmapUtil.loadBitmap(mPath, 0);
                mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, mBitmapWidth, mBitmapHeight);
                fixColorMode();
                invalidate();
            } else {
                // Leaving print mode reloads the normal screen-size bitmap before reapplying the
                // color.
                loadBitmap(0);
                fixColorMode();
                invalidate();
            }
        }
    }

    @Override
    public ImageState getState() {
        ImageState state = new ImageState();
        getState(state);
        state.path = mPath;
        state.colorMode = mColorMode;
        state.isTile = mIsTile;
        return state;
    }

    public void setState(ImageState state) {
        super.setState(state);
        mColorMode = state.colorMode;
        // Converts the bitmap loaded at construction to the stored color mode.
        fixColorMode();
        invalidate();
    }

    @Override
    public void toggleTile() {
        mIsTile = !mIsTile;
        invalidate();
    }

    @Override
    public boolean isTile() {
        return mIsTile;
    }

    @Override
    public int getColorMode() {
        return mColorMode;
    }

    // Applies the current color mode to mBitmap in place
    private void fixColorMode() {
        // ORIGINAL and any unlisted mode leave the pixels untouched.
        switch (mColorMode) {
            case ColorMode.GRAY:
                XBitmapUtil.bgr2Gray(mBitmap);
                break;
            case ColorMode.THRESHOLD:
                XBitmapUtil.threshold(mBitmap);
                break;
            case ColorMode.DITHER:
                XBitmapUtil.dither(mBitmap);
                break;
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
}
