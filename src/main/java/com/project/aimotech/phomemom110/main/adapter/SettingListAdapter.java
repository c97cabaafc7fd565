/*
 * Shows a list of SettingItem rows in a RecyclerView, each inflated from one row layout that has
 * an icon, a title and an info text. Because row views are recycled, the holder records the info
 * view's layout text and compound drawables when it is created, and onBindViewHolder puts them
 * back on rows that have no info. Subclasses supply onItemClick, which gets the position the row
 * was bound at. hiddenIcon sets a flag that only rows bound after the call read, so it has to run
 * before binding or be followed by a refresh.
 */
package com.project.aimotech.phomemom110.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.adapter.item.SettingItem;

import java.util.List;

public abstract class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.SettingHolder> {
    /**
     * Held by reference, so changes to the caller's list appear only after the adapter is
     * notified.
     */
    private List<SettingItem> mData;
    private LayoutInflater mInflater;

    /**
     * Starts true and is only ever cleared, by hiddenIcon.
     */
    private boolean mIsShowIcon = true;

    public SettingListAdapter(Context context, List<SettingItem> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.setting_list_item, parent, false);
        SettingHolder holder = new SettingHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, final int position) {
        SettingItem item = mData.get(position);
        if (mIsShowIcon) {
            holder.ivIcon.setImageResource(item.getIconId());
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(item.getTitle());
        // Rows built with info text have their compound drawables removed so the text stands
        // alone; other rows get the layout's default text and drawables back.
        if (item.getInfo() != null) {
            holder.tvInfo.setText(item.getInfo());
            holder.tvInfo.setCompoundDrawables(null, null, null, null);
        } else {
            holder.tvInfo.setText(holder.defaultInfoText);
            Drawable[] d = holder.defaultInfoDrawables;
            holder.tvInfo.setCompoundDrawables(d[0], d[1], d[2], d[3]);
        }
        // The lambda keeps the position from this bind, so a click reports that index until the
        // row is bound again.
        holder.itemView.setOnClickListener(view -> onItemClick(position));
    }

    protected abstract void onItemClick(int position);

    public void hiddenIcon() {
        mIsShowIcon = false;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvInfo;
        private CharSequence defaultInfoText;
        private Drawable[] defaultInfoDrawables;

        public SettingHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
            // Read once, straight after inflation and before any bind changes tvInfo, so these are
            // the layout's own text and drawables.
            defaultInfoText = tvInfo.getText();
            defaultInfoDrawables = tvInfo.getCompoundDrawables();
        }
    }
}
