/*
 * Shows the chosen picture paths as a row of tiles. While fewer than maxLength pictures are
 * chosen, a trailing add tile follows them. A tap on any tile calls the one ItemClickListener,
 * which the activity uses to reopen the picker. New data arrives as a whole list through
 * setDataAndRefresh.
 */
package com.project.aimotech.phomemom110.setting.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.phomemom110.R;

import java.util.ArrayList;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The add slot disappears once this many paths are held; it matches the picker limit in
     * AgreementFeedbackActivity.
     */
    private int maxLength = 4;
    private List<String> mImgPathList = new ArrayList<>();
    private ItemClickListener mItemClickListener;

    public SelectImageAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> datas) {
        // Keeps the caller's list object rather than a copy, and does not redraw;
        // setDataAndRefresh adds the redraw.
        mImgPathList = datas;
    }

    public void setDataAndRefresh(List<String> datas) {
        setData(datas);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.feedback_item_selected_img, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The index one past the last path is the add tile. With 2 paths the count is 3, so
        // position 2 draws the add icon; with 4 paths the count is 4 and no position reaches 4.
        if (position == mImgPathList.size()) {
            holder.mIvImg.setImageResource(R.mipmap.common_icon_add_picture);
        } else {
            GlideUtil.loadFromUrl(mImgPathList.get(position),holder.mIvImg);
        }

        // Image tiles and the add tile call the same listener, so tapping a picture also reopens
        // the picker.
        holder.mIvImg.setOnClickListener(v -> {
            if (mItemClickListener != null)
                mItemClickListener.onClick();
        });
    }

    @Override
    public int getItemCount() {
        // one extra "add picture" slot until the limit is reached
        return mImgPathList.size() >= maxLength ? mImgPathList.size() : mImgPathList.size() + 1;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvImg;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvImg = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    public interface ItemClickListener {
        void onClick();
    }
}
