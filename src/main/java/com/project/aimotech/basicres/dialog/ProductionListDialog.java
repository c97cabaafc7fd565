/*
 * Shows a bottom sheet listing Production items in a vertical RecyclerView and tracks at most one
 * selected row. Selection is kept in two places that must agree: each item's selected flag, and
 * mSelectedPosition. A tapped row first notifies the click listener, then moves the selection
 * through the adapter's setSelect. setSelectByProductName and clearSelected change the selection
 * from outside, and getSelected reads it. The list given to the constructor is held by reference,
 * and its flags are changed in place.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basicres.R;

import java.util.List;

/**
 *    产品列表
 */
public class ProductionListDialog extends BottomDialog {

    private List<Production>  dataList;
    private Context           mContext;
    private ProductionListAdapter mAdapter;
    private onProductionClickListener mListener;
    /**
     * Index into dataList of the selected item, or -1 when nothing is selected.
     */
    private int mSelectedPosition = -1;

    public ProductionListDialog(Context context, List<Production> list) {
        super(context);
        this.dataList = list;
        this.mContext = context;
        setContentView(R.layout.dialog_production_list);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        RecyclerView mRvProductionList = (RecyclerView) findViewById(R.id.rv_production_list);
        mRvProductionList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ProductionListAdapter();
        mRvProductionList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }



    /**
     * Unflags only the item at mSelectedPosition. Other items whose flag is set are left as they
     * are.
     */
    public void clearSelected() {
        if (mSelectedPosition != -1) {
            dataList.get(mSelectedPosition).setSelected(false);
            mAdapter.notifyItemChanged(mSelectedPosition);
            mSelectedPosition = -1;
        }
    }

    /**
     * 设置选中
     */
    public void setSelectByProductName(String name) {
        // A null name or an empty list leaves the current selection untouched. A name that matches
        // nothing still clears it, leaving mSelectedPosition at -1.
        if (name == null) {
            return;
        }
        if (dataList.isEmpty()) {
            return;
        }
        clearSelected();
        for (int i = 0; i < dataList.size(); i++) {
            Production production = dataList.get(i);
            if (name.equals(production.getProductName())) {
                production.setSelected(true);
                mAdapter.notifyItemChanged(i);
                mSelectedPosition = i;
                // When names repeat, only the first match is selected.
                break;
            }
        }
    }


    /**
     * 获取当前选中
     */
    public Production getSelected() {
        // Returns null when nothing is selected.
        if (mSelectedPosition != -1) {
           return dataList.get(mSelectedPosition);
        }

        return null;
    }

    public void setOnProductionClickListener(onProductionClickListener onProductionClickListener) {
        mListener = onProductionClickListener;
    }


    public interface onProductionClickListener {
        void onItemClick(Production production);
    }




    class ProductionListAdapter extends RecyclerView.Adapter<ProductionListAdapter.ViewHolder>{

        @NonNull
        @Override
        public ProductionListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_production, viewGroup, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Production production = dataList.get(i);
            if (production.isSelected()) {
                // Picks up selected flags set on the list before display, but only once that row
                // is bound.
                mSelectedPosition = i;
            }
            GlideUtil.loadFromUrl(production.getProductIconUrl(), viewHolder.ivProductionImg);
            // The shown name is the product name followed by the text of R.string.series.
            viewHolder.tvProductionName.setText(String.format("%s"+mContext.getString(R.string.series), production.getProductName()));
            viewHolder.tvSubProductionNames.setText(production.getProductNum());
            viewHolder.ivTick.setVisibility(production.isSelected()? View.VISIBLE:View.GONE);
            // The listener runs before setSelect, so getSelected inside onItemClick still returns
            // the previous item.
            viewHolder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(production);
                }
               setSelect(i);
            });

        }

        /**
         * Example: item 2 is selected and row 5 is tapped. The loop clears any stray flags except
         * those at 2 and 5. Item 5 is flagged, item 2 is unflagged, both rows are rebound, and
         * mSelectedPosition becomes 5. Tapping the row that is already selected changes nothing
         * and rebinds nothing. An index at or past the list size is ignored.
         */
        public void setSelect(int i) {
            if (dataList.isEmpty()) {
                return;
            }
            if (i >= dataList.size()) {
                return;
            }
            Production production = dataList.get(i);
            for (int j = 0; j < dataList.size(); j++) {
                // The old selection is skipped here because the last branch clears it and rebinds
                // it.
                if (j != i && j != mSelectedPosition && dataList.get(j).isSelected()) {
                    dataList.get(j).setSelected(false);
                    notifyItemChanged(j);
                }
            }
            production.setSelected(true);
            // First selection: there is no previous row to clear.
            if (mSelectedPosition == -1) {
                mSelectedPosition = i;
                notifyItemChanged(i);
            }
            if (mSelectedPosition != i && mSelectedPosition != -1) {
                dataList.get(mSelectedPosition).setSelected(false);
                notifyItemChanged(mSelectedPosition);
                mSelectedPosition = i;
                notifyItemChanged(i);
            }
        }














        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Caches the views of one item_production row so each bind does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView  tvProductionName;
            private TextView  tvSubProductionNames;
            private ImageView ivProductionImg;
            private ImageView ivTick;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvProductionName = (TextView) itemView.findViewById(R.id.tv_production_name);
                tvSubProductionNames  = (TextView) itemView.findViewById(R.id.tv_sub_production_names);
                ivProductionImg  = (ImageView) itemView.findViewById(R.id.iv_production_img);
                ivTick = (ImageView) itemView.findViewById(R.id.iv_tick);
            }
        }
    }
}
