/*
 * Feeds the feedback screen's horizontal image strip: one row per selected path, plus a trailing
 * add-image placeholder while fewer than four are selected. Both row kinds share one layout and
 * holder; the view type decides whether a row shows the add icon with delete hidden, or loads the
 * path through GlideUtil with delete shown. Taps go to a single listener set by the owning
 * activity, which does the picking and removal by editing the list returned by getData.
 */
package com.project.aimotech.phomemom110.d30.ui.my.help.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.phomemom110.d30.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈选择图片
 */
public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private ItemClickListener mItemClickListener;
    /**
     * Only compared for equality in onBindViewHolder; the values just need to differ.
     */
    private static final int TYPE_PLACEHOLDER = 0x101;
    private static final int TYPE_PHOTO = 0x202;
    /**
     * setData stores the given list itself, so getData returns that same object and callers'
     * changes show up here.
     */
    private List<String> mImgPathList = new ArrayList<>();
    private int maxLength = 4;

    public SelectImageAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> photos) {
        mImgPathList = photos;
    }

    public List<String> getData() {
        return mImgPathList;
    }

    public void setDataAndRefresh(List<String> photos) {
        setData(photos);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.d30_feedback_img_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last path is the placeholder: with 2 paths, position 2 is the add
        // tile; with 4 paths getItemCount stops at 4, so no position equals the size.
        return position == mImgPathList.size() ? TYPE_PLACEHOLDER : TYPE_PHOTO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (TYPE_PLACEHOLDER == holder.getItemViewType()) {
            holder.mIvImg.setImageResource(R.mipmap.d30_feedback_add_img);
            holder.mIvDeletePhoto.setVisibility(View.GONE);
        } else {
            GlideUtil.loadFromUrl(mImgPathList.get(position),holder.mIvImg);
            holder.mIvDeletePhoto.setVisibility(View.VISIBLE);
        }

        // Every tile, photo or placeholder, forwards a tap to onClick, which opens the picker.
        holder.mIvImg.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                mItemClickListener.onClick();
            }
        });

        holder.mIvDeletePhoto.setOnClickListener(view -> {
            if (mItemClickListener != null) {
                // position is fixed at bind time, so the owner must rebind after a removal for
                // later tiles to report their new index.
                mItemClickListener.onDeletePhoto(position, mImgPathList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // 0 paths give 1 item (just the placeholder), 3 give 4, and 4 give 4 with no placeholder.
        return mImgPathList.size() >= maxLength ? mImgPathList.size() : mImgPathList.size() + 1;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvImg;
        ImageView mIvDeletePhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvImg = itemView.findViewById(R.id.iv_img);
            mIvDeletePhoto = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface ItemClickListener {
        void onClick();
        void onDeletePhoto(int position, String path);
    }

}
