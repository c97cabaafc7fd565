/*
 * Flattens the property groups into one row list at construction and tracks which value ids are
 * chosen. Each bind picks a header or a value layout from the row's type. A tap on a value toggles
 * its id in the selection and redraws only that row. reset clears every choice, and getSelected
 * returns a copy of the chosen ids.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.dto.PropertyFilterGroup;
import com.project.aimotech.phomemom110.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search properties grid: each group's name as a full-row header (view type 0) followed by its
 * values, which toggle on tap.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemHolder> {

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_VALUE = 1;

    private LayoutInflater mInflater;
    /**
     * Flattened rows: a PropertyFilterGroup for a header, a PropertyValue for a value.
     */
    private List<Object> mItems = new ArrayList<>();
    /**
     * Holds boxed ids, so contains and remove compare by value.
     */
    private List<Long> mSelected = new ArrayList<>();

    public FilterAdapter(Context context, List<PropertyFilterGroup> groups) {
        mInflater = LayoutInflater.from(context);
        // The rows are fixed once built; a null group list gives no rows, and a group with null
        // values adds only its header.
        if (groups != null) {
            for (PropertyFilterGroup group : groups) {
                mItems.add(group);
                if (group.getValues() != null) {
                    mItems.addAll(group.getValues());
                }
            }
        }
    }

    public void reset() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * The ids of the chosen values, in the order they were chosen.
     */
    public List<Long> getSelected() {
        // Returns a copy, so callers cannot change the selection held by the adapter.
        return new ArrayList<>(mSelected);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof PropertyFilterGroup ? VIEW_TYPE_GROUP : VIEW_TYPE_VALUE;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_GROUP ? R.layout.templet_search_item_filter_group
                : R.layout.templet_search_item_filter_value;
        return new ItemHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Object item = mItems.get(position);
        if (item instanceof PropertyFilterGroup) {
            holder.tvName.setText(((PropertyFilterGroup) item).getName());
            return;
        }
        PropertyFilterGroup.PropertyValue value = (PropertyFilterGroup.PropertyValue) item;
        holder.tvName.setText(value.getName());
        Long id = value.getId();
        // The highlight is recomputed from mSelected on every bind, so a recycled view never keeps
        // an old state.
        holder.tvName.setSelected(mSelected.contains(id));
        holder.itemView.setOnClickListener(v -> {
            // Because id is a Long, this calls remove(Object), which deletes by value rather than
            // by index and reports whether the id was present. Example: tapping values 7 then 3
            // gives [7, 3]; tapping 7 again gives [3].
            if (!mSelected.remove(id)) {
                mSelected.add(id);
            }
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ItemHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
