/*
 * Binds locally saved templates into rows that show a thumbnail from each template's thumbPath,
 * with a checkbox per row for the multi-select in LocalHistoryFragment. The check-mode flag
 * decides whether rows show the checkbox. Toggling it, checkAll and clearCheck rebind every row,
 * while the fragment's payload rebind after a tap only refreshes one checkbox. Marks are stored in
 * each Template's isCheck field, and every checkbox change reports the total count to the
 * listener, which the fragment uses to update its delete button and check-all box.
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
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.db.table.Template;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalHistoryAdapter extends BaseQuickAdapter<Template, BaseViewHolder> implements LoadMoreModule {
    /**
     * Set by LocalHistoryFragment when the adapter is built; it is held weakly so the adapter
     * doesn't keep the RecyclerView reachable.
     */
    public WeakReference<RecyclerView> weakRecyclerView;
    private CheckChangeListener mCheckChangeListener;
    private boolean mIsCheckMode;

    public LocalHistoryAdapter() {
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
     * Returns a new list of the marked templates in data order; the fragment passes it straight to
     * the delete.
     */
    public List<Template> getCheckedItem() {
        List<Template> list = new ArrayList<>();
        for (Template item : getData()) {
            if (item.isCheck) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The fragment calls this only when check-all is ticked while some rows are unmarked; the full
     * rebind then shows every box ticked.
     */
    public void checkAll(boolean check) {
        for (Template item : getData()) {
            item.isCheck = check;
        }
        notifyDataSetChanged();
    }

    public void clearCheck() {
        for (Template item : getData()) {
            item.isCheck = false;
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Template item, @NonNull List<?> payloads) {
        CheckBox checkBox = holder.getView(R.id.cb_check);
        holder.setVisible(R.id.cb_check, true);
        checkBox.setOnCheckedChangeListener((v, check) -> {
            // The absolute position minus the header rows is the data index, e.g. position 4 with
            // no header is item 4.
            getData().get(holder.getAbsoluteAdapterPosition() - getHeaderLayoutCount()).isCheck = check;
            if (mCheckChangeListener != null) {
                mCheckChangeListener.onCheckChange(getCheckedItem().size());
            }
        });
        // Because the listener is set first, this write-back of the item's own state still reports
        // the count to the fragment.
        checkBox.setChecked(item.isCheck);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Template item) {
        ImageView imgPreview = holder.getView(R.id.iv_preview);
        CheckBox checkBox = holder.getView(R.id.cb_check);

        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams)imgPreview.getLayoutParams();
        ConstraintLayout.LayoutParams checkBoxParams = (ConstraintLayout.LayoutParams)checkBox.getLayoutParams();

        GlideUtil.loadFromUrl(item.thumbPath, imgPreview);

        // Both branches set the visibility and both margins, because the holder may last have been
        // bound in the other mode.
        if (mIsCheckMode) {
            holder.setVisible(R.id.cb_check, true);
            checkBox.setOnCheckedChangeListener((v, check) -> {
                getData().get(holder.getAbsoluteAdapterPosition() - getHeaderLayoutCount()).isCheck = check;
                if (mCheckChangeListener != null) {
                    mCheckChangeListener.onCheckChange(getCheckedItem().size());
                }
            });
            checkBox.setChecked(item.isCheck);

            // In check mode the preview ends flush and the checkbox sits 15dp in; otherwise the
            // box is hidden and the preview keeps a 25dp end margin.
            previewParams.setMarginEnd(0);
            checkBoxParams.setMarginStart(ScreenUtil.dp2px(15));
        } else {
            holder.setVisible(R.id.cb_check, false);
            previewParams.setMarginEnd(ScreenUtil.dp2px(25));
            checkBoxParams.setMarginStart(0);
        }

        // Reapplying the params makes the views lay out again with the new margins.
        imgPreview.setLayoutParams(previewParams);
        checkBox.setLayoutParams(checkBoxParams);
    }

    public interface CheckChangeListener {
        public void onCheckChange(int checkCount);
    }
}
