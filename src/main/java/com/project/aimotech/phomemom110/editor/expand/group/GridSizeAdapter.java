/*
 * List adapter that shows one item per grid row height or column width, each with an index label
 * and a number adjuster in millimetres. update swaps in the size list, held in dots, and rebinds
 * every item. A change on an item's adjuster is reported to onValueChange, which the subclass
 * implements, as the item's 0-based index and millimetre value.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.phomemom110.R;

import java.util.List;

abstract public class GridSizeAdapter extends RecyclerView.Adapter<GridSizeAdapter.GridSizeHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Float> mData;
    /**
     * Format string that receives the 1-based index localized by StringUtil.i18nNumber, so the
     * item at position 0 is labelled with 1.
     */
    private String mTitle;

    public GridSizeAdapter(Context context, String title) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTitle = title;
    }

    @NonNull
    @Override
    public GridSizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridSizeHolder(mInflater.inflate(R.layout.editor_expand_grid_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridSizeHolder holder, int position) {
        // The listener captures this copy of position and is replaced on every bind, so a recycled
        // holder reports its current index.
        int index = position;
        holder.tvIndex.setText(String.format(mTitle, StringUtil.i18nNumber(mContext, index + 1)));
        //设置行高或列宽
        holder.numAdjSize.setValue(DimenUtil.dot2mm(Math.round(mData.get(position))));
        holder.numAdjSize.setValueChangeListener(value -> {
            onValueChange(index, value);
        });
    }

    @Override
    public int getItemCount() {
        // Zero items until update is first called.
        return mData == null ? 0 : mData.size();
    }

    public void update(List<Float> data) {
        mData = data;
        // The whole list is rebound; no item-level diff is applied.
        notifyDataSetChanged();
    }

    abstract void onValueChange(int index, float mm);

    /**
     * Diff callback that treats entries at the same position as the same item.
     */
    private class DiffCallback extends DiffUtil.Callback {
        private List<Float> oldData;
        private List<Float> newData;

        public DiffCallback(List<Float> oldData, List<Float> newData) {
            this.oldData = oldData;
            this.newData = newData;
        }

        @Override
        public int getOldListSize() {
            return oldData.size();
        }

        @Override
        public int getNewListSize() {
            return newData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItemPosition == newItemPosition;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldData.get(oldItemPosition) == newData.get(newItemPosition);
        }
    }

    /**
     * Holds the index label and the size adjuster found in the item layout.
     */
    public class GridSizeHolder extends RecyclerView.ViewHolder {
        private TextView tvIndex;
        private NumberAdjuster numAdjSize;

        public GridSizeHolder(@NonNull View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tv_index);
            numAdjSize = itemView.findViewById(R.id.numadj_size);

        }
    }
}
