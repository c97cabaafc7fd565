/*
 * Fills a media grid from a cursor that mixes a capture cell with media items; each row's type
 * comes from Item.isCapture. A click on the capture cell calls capture() on the hosting context
 * when that context implements OnPhotoCapture. Media cells are given size, placeholder and
 * countable settings, then the item, and they report check clicks back to this adapter. Those
 * clicks add or remove items in the shared SelectedItemCollection within the maxSelectable limit,
 * rebind every row and notify the CheckStateListener. The thumbnail size is worked out from the
 * grid's span count on first use and then cached.
 */
package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.widget.D30MediaGrid;

import java.util.List;

public class D30AlbumMediaAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder>
        implements D30MediaGrid.OnMediaGridClickListener {

    private static final int VIEW_TYPE_CAPTURE = 0x01;
    private static final int VIEW_TYPE_MEDIA = 0x02;

    private final SelectedItemCollection mSelectedCollection;
    private CheckStateListener mCheckStateListener;
    private MaximumListener mMaximumListener;

    private final Drawable mPlaceholder;
    private SelectionSpec mSelectionSpec = SelectionSpec.getInstance();

    private RecyclerView mRecyclerView;
    private int mImageResize;

    public D30AlbumMediaAdapter(Context context, SelectedItemCollection selectedCollection, RecyclerView recyclerView) {
        // Starts with no cursor, so the grid stays empty until the base class is given one.
        super(null);
        mSelectedCollection = selectedCollection;

        // The placeholder drawable comes from the theme's item_placeholder attribute; the
        // TypedArray is recycled once index 0 has been read.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        mPlaceholder = ta.getDrawable(0);
        ta.recycle();
        mRecyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CAPTURE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.d30_photo_capture_item, parent, false);
            CaptureViewHolder holder = new CaptureViewHolder(v);
            holder.itemView.setOnClickListener(v1 -> {
                // If the context does not implement OnPhotoCapture, a tap on the capture cell does
                // nothing.
                if (v1.getContext() instanceof OnPhotoCapture) {
                    ((OnPhotoCapture) v1.getContext()).capture();
                }
            });
            return holder;
        } else if (viewType == VIEW_TYPE_MEDIA) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.d30_media_grid_item, parent, false);
            return new MediaViewHolder(v);
        }
        // Any view type other than the two constants gets no holder.
        return null;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            Item item = Item.valueOf(cursor);
            // Settings go in before the item is bound, and the listener and check state are
            // applied after it.
            mediaViewHolder.mMediaGrid.preBindMedia(new D30MediaGrid.PreBindInfo(
                    getImageResize(mediaViewHolder.mMediaGrid.getContext()),
                    mPlaceholder,
                    mSelectionSpec.countable,
                    holder
            ));
            mediaViewHolder.mMediaGrid.bindMedia(item);
            mediaViewHolder.mMediaGrid.setOnMediaGridClickListener(this);
            // The check mark is set in both branches on every bind because holders are recycled,
            // so a reused cell cannot keep the previous item's state.
            setCheckStatus(item, mediaViewHolder.mMediaGrid);
        }

    }

    private void setCheckStatus(Item item, D30MediaGrid mediaGrid) {
        if (mSelectedCollection.isSelected(item)) {
            mediaGrid.setChecked(true);
        } else {
            mediaGrid.setChecked(false);
        }
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // The row type is read from the item at the cursor's position, so capture and media rows
        // can appear anywhere in the cursor.
        Item item = Item.valueOf(cursor);
        if (item.isCapture()) {
            return VIEW_TYPE_CAPTURE;
        }
        return VIEW_TYPE_MEDIA;
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {

        private D30MediaGrid mMediaGrid;

        MediaViewHolder(View itemView) {
            super(itemView);
            // The root view of d30_media_grid_item must be a D30MediaGrid for this cast to
            // succeed.
            mMediaGrid = (D30MediaGrid) itemView;
        }
    }

    private static class CaptureViewHolder extends RecyclerView.ViewHolder {

        CaptureViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPhotoCapture {
        void capture();
    }

    @Override
    public void onCheckViewClicked(Item item, RecyclerView.ViewHolder holder) {
        if (mSelectedCollection.isSelected(item)) {
            mSelectedCollection.remove(item);
            notifyCheckStateChanged();
        } else {
            if (mSelectionSpec.maxSelectable == 1) {
                List<Item> items = mSelectedCollection.asList();
                for (Item item1 : items) {
                    mSelectedCollection.remove(item1);
                }
            } else if (mSelectedCollection.count() >= mSelectionSpec.maxSelectable) {
                if (mMaximumListener != null) {
                    mMaximumListener.onMaximum();
                }
                return;
            }

            mSelectedCollection.add(item);
            notifyCheckStateChanged();
        }

    }

    /**
     * notifyDataSetChanged rebinds every visible cell, so check marks on other items are refreshed
     * as well as the tapped one.
     */
    private void notifyCheckStateChanged() {
        notifyDataSetChanged();
        if (mCheckStateListener != null) {
            mCheckStateListener.onUpdate();
        }
    }

    private int getImageResize(Context context) {
        // A value of 0 means the size has not been worked out yet. For example, a 1080 px screen
        // with 4 spans and 4 px spacing gives (1080 − 12) / 4 = 267, and a scale of 0.5 makes it
        // 133, because the compound assignment casts the result back to int.
        if (mImageResize == 0) {
            // The RecyclerView must use a GridLayoutManager, or this cast fails.
            GridLayoutManager lm = (GridLayoutManager) mRecyclerView.getLayoutManager();
            int spanCount = lm.getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int availableWidth = screenWidth - context.getResources().getDimensionPixelSize(
                    R.dimen.media_grid_spacing) * (spanCount - 1);
            mImageResize = availableWidth / spanCount;
            mImageResize *= mSelectionSpec.thumbnailScale;
        }
        return mImageResize;
    }

    /**
     * Only one listener is held; registering another replaces the previous one.
     */
    public void registerCheckStateListener(CheckStateListener listener) {
        mCheckStateListener = listener;
    }

    public void registerMaximumPhotoListener(MaximumListener maximumListener) {
        mMaximumListener = maximumListener;
    }

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface MaximumListener {
        void onMaximum();
    }

}
