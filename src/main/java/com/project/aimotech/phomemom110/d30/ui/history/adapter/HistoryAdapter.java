/*
 * Binds history labels into rows that show a screenshot loaded from each item's URL, with an
 * optional checkbox per row for multi-select. Check mode is a single flag; flipping it or changing
 * all marks rebinds every row, while a rebind with a payload only refreshes the checkbox. Each
 * checkbox writes its state into the HistoryLabel at its row and reports the total number of
 * marked items to the listener, so the selection lives in the data list, not in the views.
 */
package com.project.aimotech.phomemom110.d30.ui.history.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<HistoryLabel, BaseViewHolder> implements LoadMoreModule {
    /**
     * Set by the owning screen; it is held weakly so the adapter doesn't keep the RecyclerView
     * reachable.
     */
    public WeakReference<RecyclerView> weakRecyclerView;
    private CheckChangeListener mCheckChangeListener;
    /**
     * When true, rows show a checkbox and the preview loses its end margin.
     */
    private boolean mIsCheckMode;

    public HistoryAdapter() {
        super(R.layout.d30_item_label_history);
    }

    public void showCheck() {
        mIsCheckMode = true;
        notifyDataSetChanged();
    }

    public void hideCheck() {
        mIsCheckMode = false;
        notifyDataSetChanged();
    }

    public boolean isCheckMode() {
        return mIsCheckMode;
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        mCheckChangeListener = listener;
    }

    /**
     * Scans the whole data list on each call and returns a new list in data order, empty when
     * nothing is marked.
     */
    public List<HistoryLabel> getCheckedItem() {
        List<HistoryLabel> list = new ArrayList<>();
        for (HistoryLabel item : getData()) {
            if (item.isCheck()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Does the same scan as getCheckedItem but returns the ids of the marked labels.
     */
    public List<String> getCheckedItemIds() {
        List<String> list = new ArrayList<>();
        for (HistoryLabel item : getData()) {
            if (item.isCheck()) {
                list.add(item.getId());
            }
        }
        return list;
    }

    public void checkAll(boolean check) {
        for (HistoryLabel item : getData()) {
            item.setCheck(check);
        }
        notifyDataSetChanged();
    }

    public void clearCheck() {
        for (HistoryLabel item : getData()) {
            item.setCheck(false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HistoryLabel item, @NonNull List<?> payloads) {
        CheckBox checkBox = holder.getView(R.id.cb_check);
        holder.setVisible(R.id.cb_check, true);
        checkBox.setOnCheckedChangeListener((v, check) -> {
            // The adapter position minus the header rows gives the data index; with one header,
            // adapter position 3 maps to item 2.
            getData().get(holder.getAbsoluteAdapterPosition() - getHeaderLayoutCount()).setCheck(check);
            if (mCheckChangeListener != null) {
                mCheckChangeListener.onCheckChange(getCheckedItem().size());
            }
        });
        // Set after the listener, so restoring the state writes the item's own value back and
        // reports the current count.
        checkBox.setChecked(item.isCheck());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HistoryLabel item) {
        ImageView imgPreview = holder.getView(R.id.iv_preview);
        CheckBox checkBox = holder.getView(R.id.cb_check);

        // Holders are recycled, so both branches set the visibility and both margins instead of
        // relying on the previous bind.
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams)imgPreview.getLayoutParams();
        ConstraintLayout.LayoutParams checkBoxParams = (ConstraintLayout.LayoutParams)checkBox.getLayoutParams();

        GlideUtil.loadFromUrl(item.getScreenShotImgUrl(), imgPreview);

        if (mIsCheckMode) {
            holder.setVisible(R.id.cb_check, true);
            checkBox.setOnCheckedChangeListener((v, check) -> {
                getData().get(holder.getAbsoluteAdapterPosition() - getHeaderLayoutCount()).setCheck(check);
                if (mCheckChangeListener != null) {
                    mCheckChangeListener.onCheckChange(getCheckedItem().size());
                }
            });
            checkBox.setChecked(item.isCheck());

            // In check mode the preview ends flush and the checkbox sits 15dp in; otherwise the
            // box is hidden and the preview keeps 25dp at its end.
            previewParams.setMarginEnd(0);
            checkBoxParams.setMarginStart(ScreenUtil.dp2px(15));
        } else {
            holder.setVisible(R.id.cb_check, false);
            previewParams.setMarginEnd(ScreenUtil.dp2px(25));
            checkBoxParams.setMarginStart(0);
        }

        // Setting the changed params back makes the views lay out again with the new margins.
        imgPreview.setLayoutParams(previewParams);
        checkBox.setLayoutParams(checkBoxParams);
    }

    /**
     * Receives the number of marked items after any checkbox change.
     */
    public interface CheckChangeListener {
        public void onCheckChange(int checkCount);
    }
}
