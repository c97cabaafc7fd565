/*
 * Bottom sheet that walks the user through up to three picks in one list: a column name, then how
 * to render it (text, QR code or barcode), then, only for barcode, a barcode type. One
 * RecyclerView adapter serves every stage. The click callback in initViews swaps the adapter's
 * list, advances the adapter's mCurrentStage and moves the tab header forward in code. Each pick
 * is recorded by setting isSelected on the tapped entity, and the final callback reads those flags
 * back through getSelectedItem. Every dismiss clears the flags and returns to the column stage, so
 * the same dialog can be shown again.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basicres.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnModifyDialog extends BottomDialog {
    /**
     * Position of the column picked in stage 0. It is passed to the listener as index because
     * every column entity carries id 0.
     */
    private int mSelectedColumnIndex = 0;

    public ColumnModifyDialog(Context ctx, List<String> columnNames) {
        super(ctx);
        mContext = ctx;
        setContentView(R.layout.dialog_modify_column);

        // Order matters: initViews builds the adapter on mColumnNames and its click handler uses
        // the option lists from initData, so both must exist first.
        initColumnName(columnNames);
        initData();
        initViews();
    }

    /**
     * Copies the caller's names into fresh entities with id 0 and no selection; the caller's list
     * itself is not kept.
     */
    private void initColumnName(List<String> columnNames) {
        mColumnNames = new ArrayList<>();
        for (String columnName : columnNames) {
            mColumnNames.add(new ItemSelectEntity(columnName,0));
        }
    }

    /**
     * columnName is the picked column and transId is 1 for text, 2 for QR code or 3 for barcode.
     * type is the barcode type name, or null when transId is not 3, and index is the column's
     * position.
     */
    public static interface SelectCompleteListener {
        // 修改内容完成
        void onSelectComplete(String columnName, int transId, String type, int index);
    }

    /**
     * One row of the list. The transcoding stage reports id, while the barcode stage reports name,
     * which is also the text the row shows.
     */
    static class ItemSelectEntity {
        public String name; // 名称
        public boolean isSelected; // 是否是选中
        public int id;

        ItemSelectEntity(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public ItemSelectEntity() {

        }
    }

    /**
     * One adapter serves all three stages. The dialog reads and writes mCurrentStage: 0 for
     * columns, 1 for transcoding and 2 for barcode type. The adapter itself only displays rows and
     * marks the tapped one.
     */
    static class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.ViewHolder> {
        private List<ItemSelectEntity> dataList;
        private Context mContext;
        private ItemClickListener mItemClickListener;
        public int mCurrentStage;

        public ItemSelectAdapter(List<ItemSelectEntity> list, Context ctx) {
            dataList = list;
            mContext = ctx;
        }

        public void setItemClickListener(ItemClickListener listener) {
            mItemClickListener = listener;
        }

        public List<ItemSelectEntity> getData() {
            return dataList;
        }

        /**
         * Replaces the list without notifying the RecyclerView, unlike updateData, so rows already
         * on screen are not redrawn by this call.
         */
        public void setData(List<ItemSelectEntity> list) {
            dataList = list;
        }

        public void updateData(List<ItemSelectEntity> list) {
            dataList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_common_name, parent, false);
            ItemSelectAdapter.ViewHolder holder = new ItemSelectAdapter.ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemSelectAdapter.ViewHolder holder, int position) {
            final ItemSelectEntity entity = dataList.get(position);
            holder.tvName.setText(entity.name);
            if (entity.isSelected) {
                holder.ivTick.setVisibility(View.VISIBLE);
            } else {
                holder.ivTick.setVisibility(View.GONE);
            }
            // The tap marks the row selected before calling the listener, so the dialog's
            // getSelectedItem can already find it. The position used is the one captured when the
            // row was bound.
            holder.itemView.setOnClickListener(v -> {
                dataList.get(position).isSelected = true;
                notifyItemChanged(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(position);
                }

            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;
            public ImageView ivTick;

            ViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_name);
                ivTick = v.findViewById(R.id.iv_tick);
            }
        }

        public static interface ItemClickListener {
            void onClick(int position);
        }
    }

    private List<ItemSelectEntity> mTransCodingNames;
    private List<ItemSelectEntity> mBarcodeType;
    private List<ItemSelectEntity> mColumnNames;


    private ItemSelectAdapter mAdapter;
    private SelectCompleteListener mListener;

    public void setSelectCompleteListener(SelectCompleteListener listener) {
        mListener = listener;
    }

    private TabLayout mTabLayout;
    private RecyclerView mRvItem;
    private Context mContext;

    /**
     * Turns off every flag in the list; reset uses it so a reopened dialog starts with no picks.
     */
    public void clearSelected(List<ItemSelectEntity> list) {
        for (ItemSelectEntity item : list) {
            if (item.isSelected) {
                item.isSelected = false;
            }
        }
    }

    /**
     * Returns the first flagged entity. It returns null for a null or empty list or when nothing
     * is flagged. Each stage advances after one tap, so within one round a list holds one flag.
     */
    public ItemSelectEntity getSelectedItem(List<ItemSelectEntity> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (ItemSelectEntity item : list) {
            if (item.isSelected) {
                return item;
            }
        }
        return null;
    }

    /**
     * The transcoding ids 1 to 3 are what the listener receives, and id 3 is the one that opens
     * the barcode stage. Barcode ids are never reported, only their names.
     */
    private void initData() {
        mTransCodingNames = new ArrayList<>();
        mTransCodingNames.add(new ItemSelectEntity("文本",1));
        mTransCodingNames.add(new ItemSelectEntity("二维码",2));
        mTransCodingNames.add(new ItemSelectEntity("一维码",3));

        mBarcodeType = new ArrayList<>();
        mBarcodeType.add(new ItemSelectEntity("Coe128",0));
        mBarcodeType.add(new ItemSelectEntity("Code39",1));
        mBarcodeType.add(new ItemSelectEntity("CodeBar",2));
        mBarcodeType.add(new ItemSelectEntity("EAN_8",3));
        mBarcodeType.add(new ItemSelectEntity("EAN_13",4));
        mBarcodeType.add(new ItemSelectEntity("UPC_A",5));
    }

    private void initViews() {
        mTabLayout = findViewById(R.id.tl_title);
        mRvItem = findViewById(R.id.rv_items);
        mRvItem.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ItemSelectAdapter(mColumnNames, mContext);
        mAdapter.setItemClickListener(position -> {
            // Stage 0: remember the column position and switch the list to the transcoding
            // options.
            if (mAdapter.mCurrentStage == 0) {
                mSelectedColumnIndex = position;
                mAdapter.mCurrentStage = 1;
                mAdapter.updateData(mTransCodingNames);
                mTabLayout.getTabAt(1).select();
            } else if (mAdapter.mCurrentStage == 1) {
                // Only the entry with id 3 needs a barcode type. The others finish here with a
                // null type.
                if (mTransCodingNames.get(position).id == 3) {
                    mAdapter.mCurrentStage = 2;
                    mAdapter.updateData(mBarcodeType);
                    mTabLayout.getTabAt(2).select();
                } else {
                    if (mListener != null) {
                        mListener.onSelectComplete(getSelectedItem(mColumnNames).name, getSelectedItem(mTransCodingNames).id, null, mSelectedColumnIndex);
                    }
                    // dismiss runs reset, which clears every flag, so the listener call has to
                    // come before it, as it does.
                    dismiss();
                }
            } else {
                if (mListener != null) {
                    mListener.onSelectComplete(getSelectedItem(mColumnNames).name, getSelectedItem(mTransCodingNames).id, mBarcodeType.get(position).name, mSelectedColumnIndex);
                }
                dismiss();
            }
        });
        mRvItem.setAdapter(mAdapter);
        // Disables clicks on each tab view in the TabLayout's strip so the user cannot jump
        // between stages. Tabs then change only through select() in the click handler and in
        // reset.
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(false);
            }
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    // 还原数据到初始
    private void reset() {
        // Flags are cleared before the column list is shown again; otherwise its earlier tick
        // would reappear.
        clearSelected(mColumnNames);
        clearSelected(mTransCodingNames);
        clearSelected(mBarcodeType);
        mTabLayout.getTabAt(0).select();
        mAdapter.updateData(mColumnNames);
        mAdapter.mCurrentStage = 0;
    }

    /**
     * Every close path, including the close button and a finished selection, comes through here,
     * so the dialog always reopens at the column stage.
     */
    @Override
    public void dismiss() {
        reset();
        super.dismiss();
    }
}
