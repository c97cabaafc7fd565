/*
 * Shows each ToolItem's icon and name as a grid cell. Clicks are passed by position to the
 * subclass's onItemClick, unless setEnable(false) is in effect.
 */
package com.project.aimotech.phomemom110.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.adapter.item.ToolItem;

import java.util.List;

/**
 * Tool grid of the editor. The host decides what a tool does in onItemClick; clicks are ignored
 * while the adapter is disabled.
 */
public abstract class ToolGridAdapter extends RecyclerView.Adapter<ToolGridAdapter.ToolHolder> {
    private final LayoutInflater mInflater;
    /**
     * The list is held by reference, so later changes to it show only after a notify call.
     */
    private final List<ToolItem> mData;
    private boolean mIsEnable = true;

    public ToolGridAdapter(Context context, List<ToolItem> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @NonNull
    @Override
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolHolder(mInflater.inflate(R.layout.editor_toolgrid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolHolder holder, int position) {
        ToolItem item = mData.get(position);
        holder.ivIcon.setImageResource(item.getIcon());
        holder.tvName.setText(item.getName());
        holder.itemView.setOnClickListener(v -> {
            if (mIsEnable) {
                // Position is read at click time so it follows later moves; it is NO_POSITION (-1)
                // if the item was removed before the click ran.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setEnable(boolean enable) {
        // Checked inside each click, so it takes effect without rebinding.
        mIsEnable = enable;
    }

    public abstract void onItemClick(int position);

    public static class ToolHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvName;

        ToolHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
