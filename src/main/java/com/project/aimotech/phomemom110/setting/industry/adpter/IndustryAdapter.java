/*
 * Shows a list of Industry items, each with its icon, name and a checkbox, and keeps the selection
 * on the Industry objects themselves. A row tap flips isSelected, setSelectedList sets it from
 * ids, and getSelectedList reads it back. The adapter holds the list it is given rather than a
 * copy, so the caller's Industry objects carry the selection.
 */
package com.project.aimotech.phomemom110.setting.industry.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.phomemom110.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Industry rows of SelectIndustryActivity; a tap toggles Industry.isSelected.
 */
public class IndustryAdapter extends RecyclerView.Adapter<IndustryAdapter.IndustryHolder> {

    private final LayoutInflater mInflater;
    private final List<Industry> mData;

    public IndustryAdapter(Context context, List<Industry> data) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the count and the loops below never meet null.
        mData = data == null ? new ArrayList<>() : data;
    }

    /**
     * Collects the checked items in list order; an empty result means nothing is checked.
     */
    public List<Industry> getSelectedList() {
        List<Industry> selected = new ArrayList<>();
        for (Industry industry : mData) {
            if (industry.isSelected) {
                selected.add(industry);
            }
        }
        return selected;
    }

    /**
     * industryIds must not be null. An item is checked only if its id is in the list, so every
     * other item is cleared, and ids with no matching item are ignored.
     */
    public void setSelectedList(List<Long> industryIds) {
        for (Industry industry : mData) {
            industry.isSelected = industryIds.contains(industry.id);
        }
        notifyDataSetChanged();
    }

    @Override
    public IndustryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndustryHolder(mInflater.inflate(R.layout.setting_industry_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IndustryHolder holder, int position) {
        Industry industry = mData.get(position);
        GlideUtil.loadFromUrl(industry.url, holder.ivIcon);
        holder.tvName.setText(industry.name);
        holder.cbCheck.setChecked(industry.isSelected);
        // Each bind installs a listener for the item now in this row. The tap updates only this
        // row's checkbox and calls no notify method, so only this row changes on screen.
        holder.itemView.setOnClickListener(v -> {
            industry.isSelected = !industry.isSelected;
            holder.cbCheck.setChecked(industry.isSelected);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class IndustryHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        CheckBox cbCheck;

        IndustryHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            cbCheck = itemView.findViewById(R.id.cb_check);
        }
    }
}
