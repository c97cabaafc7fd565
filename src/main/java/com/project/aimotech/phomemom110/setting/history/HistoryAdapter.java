/*
 * Shows saved TempletDo records a page at a time, with a footer row after the last record that
 * asks for the next page when it is bound. Subclasses supply the page loading, the action when a
 * record is opened, and onNull for an empty list. A select mode shows checkboxes, and a select-all
 * flag changes the meaning of a deletion. mSelectedCount tracks the ticks and is reported through
 * SelectedCountListener. update swaps in a new list and diffs it by id, and loadMore appends a
 * page.
 */
package com.project.aimotech.phomemom110.setting.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.TempletDo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class HistoryAdapter extends RecyclerView.Adapter {
    private List<TempletDo> mData;

    public static final int PAGE_SIZE = 5;
    /**
     * False once a page shorter than PAGE_SIZE arrives; it chooses between loading and "no more"
     * when the footer is bound.
     */
    private boolean mHasmore = true;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

    private LayoutInflater mInflater;
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_LOAD = 1;

    private boolean mIsSelectMode;
    private boolean mIsAllSelectMode;
    private int mSelectedCount;

    private SelectedCountListener mSelectedCountListener;

    /**
     * The list must not be null here, since its size is read. A first page of 3 records sets
     * mHasmore false, so the footer shows "no more" instead of loading.
     */
    public HistoryAdapter(Context context, List<TempletDo> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        if (data.size() < PAGE_SIZE) {
            mHasmore = false;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT) {
            return new TempletHolder(mInflater.inflate(R.layout.print_history_item_templet, parent, false));
        } else {
            return new LoadHolder(mInflater.inflate(R.layout.common_item_load,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempletHolder) {
            TempletHolder templetHolder = (TempletHolder) holder;
            // Content rows only occur below mData.size(), so this index is always in range.
            TempletDo data = mData.get(position);

            if (!StringUtil.isEmpty(data.thumbPath)) {
                GlideUtil.loadFromUrl(data.thumbPath,templetHolder.ivPreView);
            } else {
                GlideUtil.loadFromUrl(FileManager.getTempletThumbPath(data.id),templetHolder.ivPreView);
            }


            templetHolder.tvDate.setText(mDateFormat.format(data.createMillis));
            templetHolder.tvTime.setText(mTimeFormat.format(data.createMillis));

            if (mIsSelectMode) {
                templetHolder.cbCheck.setVisibility(View.VISIBLE);
                templetHolder.cbCheck.setChecked(data.isSelect);
                // Each tap flips the record's flag and adjusts the count by one. The count
                // listener must already be set, because it is called without a null check.
                templetHolder.itemView.setOnClickListener(v -> {
                    data.isSelect = !data.isSelect;
                    templetHolder.cbCheck.setChecked(data.isSelect);
                    if (data.isSelect) {
                        mSelectedCount++;
                    } else {
                        mSelectedCount--;
                    }
                    mSelectedCountListener.onSelectedCountChange(mSelectedCount);
                });
            } else {
                templetHolder.cbCheck.setVisibility(View.GONE);
                templetHolder.itemView.setOnClickListener(v -> {
                    // Outside select mode a tap hands the record's id to the subclass.
                    loadHistory(data.id);
                });
            }


        } else {
            // binding the footer triggers loading of the next page
            LoadHolder loadHolder = (LoadHolder) holder;
            if (mHasmore) {
                loadHolder.tvLoadTip.setText(R.string.loading);
                // This call runs on every bind of the footer while more pages may exist;
                // loadMore(List) appends the page and rebinds the footer to decide again.
                loadMore();
            } else {
                loadHolder.tvLoadTip.setText(R.string.load_no_more);
            }
        }
    }

    protected abstract void loadHistory(long id);
    protected abstract void loadMore();
    protected abstract void onNull();

    public void update(List<TempletDo> data) {
        // A null list drops every row, including the footer, since getItemCount returns 0.
        if (data == null) {
            mData = null;
            notifyDataSetChanged();
        } else {
            if (mData == null) {
                mData = data;
                // Exactly PAGE_SIZE records, such as 5, counts as possibly more; 4 or fewer means
                // the end.
                if (data.size() < PAGE_SIZE) {
                    mHasmore = false;
                } else {
                    mHasmore = true;
                }
                notifyDataSetChanged();
            } else {
                List<TempletDo> oldList = mData;
                mData = data;
                if (data.size() < PAGE_SIZE) {
                    mHasmore = false;
                } else {
                    mHasmore = true;
                }

                // Rows are matched by id and contents always count as equal, so a kept id is moved
                // but not redrawn even if its fields changed.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCall(oldList, mData), true);
                result.dispatchUpdatesTo(this);
            }
        }
    }


    public void loadMore(List<TempletDo> data) {
        // Needs mData to be non-null. A null page ends paging, and the footer at index size is
        // rebound to show "no more".
        if (data == null) {
            mHasmore = false;
            notifyItemChanged(mData.size());
        } else {
            if (data.size() != PAGE_SIZE) {
                mHasmore = false;
            }

            for (TempletDo t : data) {
                // Under select-all, new records arrive already ticked, so the count grows by the
                // page size.
                t.isSelect = mIsAllSelectMode;
            }

            if (mIsAllSelectMode) {
                mSelectedCount += data.size();
            }

            mData.addAll(data);
            // With 5 rows and a page of 3, rows 5 to 7 are inserted and the footer moves to index
            // 8.
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
            // The footer is bound again, so it asks for the next page or shows that there is no more.
            notifyItemChanged(mData.size());
        }
    }

    public void toggleMode() {
        // Does nothing with no records, so select mode cannot start on an empty list.
        if (mData == null || mData.size() == 0) {
            return;
        }

        mIsSelectMode = !mIsSelectMode;
        // Leaving select mode clears every selection, the count and the select-all state.
        if (!mIsSelectMode) {
            for (TempletDo t : mData) {
                t.isSelect = false;
            }
            mSelectedCount = 0;
            mIsAllSelectMode = false;
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    /**
     * Ticks or clears every loaded record at once; the count covers only records loaded so far.
     */
    public void toggleSelectMode() {
        mIsAllSelectMode = !mIsAllSelectMode;

        for (TempletDo t : mData) {
            t.isSelect = mIsAllSelectMode;
        }

        if (mIsAllSelectMode) {
            mSelectedCount = mData.size();
        } else {
            mSelectedCount = 0;
        }

        mSelectedCountListener.onSelectedCountChange(mSelectedCount);
        notifyDataSetChanged();
    }

    public boolean isAllSelecMode() {
        return mIsAllSelectMode;
    }

    @Override
    public int getItemViewType(int position) {
        // the position after the last item is the load footer
        return position == mData.size() ? TYPE_LOAD : TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // The extra row is the load footer, so a loaded empty list still shows one row.
        return mData == null ? 0: mData.size() + 1;
    }

    public void setSelectedCountListener(SelectedCountListener l) {
        mSelectedCountListener = l;
    }

    /**
     * Returns the removed items, or in select-all mode the kept ones: the caller then deletes every
     * history row not among them, including pages not loaded yet.
     */
    public List<TempletDo> deleteSelected() {
        // A copy of the old rows is needed for the diff, because removeAll below changes mData in
        // place.
        List<TempletDo> oldList = new ArrayList<>(mData);
        List<TempletDo> temps = new ArrayList<>();

        if (mIsAllSelectMode) {
            // After a select-all deletion no later pages remain to fetch, so the footer stops
            // asking for them.
            mHasmore = false;
            for (TempletDo t : mData) {
                if (!t.isSelect) {
                    temps.add(t);
                }
            }
            // Example: with 5 loaded records under select-all and one unticked, temps holds that
            // one record and it becomes the whole list.
            mData = temps;
        } else {
            for (TempletDo t : mData) {
                if (t.isSelect) {
                    temps.add(t);
                }
            }
            mData.removeAll(temps);
        }

        // The count is reset and the listener is told 0.
        mSelectedCount = 0;
        mSelectedCountListener.onSelectedCountChange(0);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCall(oldList, mData), true);
        result.dispatchUpdatesTo(this);

        // An empty result calls onNull; mData stays an empty list, so the footer row still counts.
        if (mData.size() == 0) {
            onNull();
        }

        return temps;
    }

    public class TempletHolder extends RecyclerView.ViewHolder {
        public ImageView ivPreView;
        public TextView tvDate;
        public TextView tvTime;
        private CheckBox cbCheck;

        public TempletHolder(View itemView) {
            super(itemView);
            ivPreView = (ImageView) itemView.findViewById(R.id.iv_preview);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        }

    }

    public class LoadHolder extends RecyclerView.ViewHolder {
        public TextView tvLoadTip;

        public LoadHolder(View itemView) {
            super(itemView);
            tvLoadTip = (TextView) itemView.findViewById(R.id.tv_load_tip);
        }
    }

    public interface SelectedCountListener {
        void onSelectedCountChange(int count);
    }

    private class DiffCall extends DiffUtil.Callback {
        private List<TempletDo> mOldData;
        private List<TempletDo> mNewData;


        public DiffCall(List<TempletDo> oldData, List<TempletDo> newData) {
            mOldData = oldData;
            mNewData = newData;
        }

        @Override
        public int getOldListSize() {
            return mOldData.size();
        }

        @Override
        public int getNewListSize() {
            return mNewData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two rows are the same record when their ids are equal, which lets DiffUtil animate
            // removals and moves.
            return mOldData.get(oldItemPosition).id == mNewData.get(newItemPosition).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Always true, so matched rows are never rebound by a diff.
            return true;
        }
    }
}
