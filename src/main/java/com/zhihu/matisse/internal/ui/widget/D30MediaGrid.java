/*
 * Shows one square cell of the image grid: a thumbnail loaded through GlideUtil, with a check box.
 * The owner calls preBindMedia with the size, placeholder and view holder, then bindMedia with the
 * item. bindMedia and onClick both read that PreBindInfo, so skipping preBindMedia ends in a null
 * dereference. A tap anywhere on the cell only forwards the item and holder to the listener, and
 * onClick never touches the check box. The listener sets the check state back through setChecked.
 */
package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.GlideUtil;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;

/**
 * One square cell of the picker grid: the image's thumbnail with a check view over its corner.
 * A tap anywhere on the cell reports the item to the listener, which decides the check state.
 */
public class D30MediaGrid extends FrameLayout implements View.OnClickListener {

    private ImageView mThumbnail;
    private CheckBox mCheckView;

    private Item mMedia;
    private PreBindInfo mPreBindInfo;
    private OnMediaGridClickListener mListener;

    public D30MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up only after inflation, so the cell must come from a layout
        // holding these ids, and setChecked before that point would hit a null field.
        mThumbnail = findViewById(R.id.media_thumbnail);
        mCheckView = findViewById(R.id.check_view);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the cell as tall as it is wide. For
        // example, a 360 px column gives a 360 by 360 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // With no listener set, taps are ignored.
            mListener.onCheckViewClicked(mMedia, mPreBindInfo.mViewHolder);
        }
    }

    public void preBindMedia(PreBindInfo info) {
        mPreBindInfo = info;
    }

    public void bindMedia(Item item) {
        mMedia = item;
        GlideUtil.loadThumbnail(getContext(), mPreBindInfo.mResize, mPreBindInfo.mPlaceholder,
                mThumbnail, item.getContentUri());
    }

    public void setChecked(boolean checked) {
        mCheckView.setChecked(checked);
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        mListener = listener;
    }

    public interface OnMediaGridClickListener {
        void onCheckViewClicked(Item item, RecyclerView.ViewHolder holder);
    }

    /**
     * Per-position settings handed in before bindMedia. mResize is the thumbnail size given to
     * GlideUtil, mPlaceholder shows until the image loads, and mViewHolder is passed back in click
     * reports.
     */
    public static class PreBindInfo {
        int mResize;
        Drawable mPlaceholder;
        boolean mCheckViewCountable;
        RecyclerView.ViewHolder mViewHolder;

        public PreBindInfo(int resize, Drawable placeholder, boolean checkViewCountable,
                           RecyclerView.ViewHolder viewHolder) {
            mResize = resize;
            mPlaceholder = placeholder;
            mCheckViewCountable = checkViewCountable;
            mViewHolder = viewHolder;
        }
    }
}
