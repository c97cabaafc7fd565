/*
 * Shows the columns of an Excel sheet as a numbered list, each row giving the column name, how it
 * will be transcoded, and whether it is disabled. The adapter edits nothing itself: taps on the
 * disable and modify views are forwarded to an ExcelItemClickListener with the row's entity and
 * position. The listener changes the entities and calls notifyItemChanged.
 * convertToExcelColumnEntity builds the initial rows from a header row.
 */
package com.project.aimotech.phomemom110.excel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.editor.layout.ExcelColumnEntity;
import com.project.aimotech.phomemom110.R;

import java.util.ArrayList;
import java.util.List;

public class BindExcelAdapter extends RecyclerView.Adapter<BindExcelAdapter.ViewHolder> {

    /**
     * Held by reference, so setData and getData share the list with the caller. Edits made through
     * getData appear after a notify call.
     */
    private List<ExcelColumnEntity> mDataList;
    private LayoutInflater mLayoutInflater;

    private ExcelItemClickListener mExcelItemClickListener;

    /**
     * onModify asks for the row's name and type to be changed, and onDisable asks for the row's
     * disabled flag to be toggled. The position passed is the one captured at bind time.
     */
    public interface ExcelItemClickListener {
        void onModify(ExcelColumnEntity entity, int position);
        void onDisable(ExcelColumnEntity entity, int position);
    }

    public BindExcelAdapter(Context context) {
        this(new ArrayList<>(), context);
    }

    public BindExcelAdapter(List<ExcelColumnEntity> dataList, Context context) {
        mDataList = dataList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<ExcelColumnEntity> dataList) {
        mDataList = dataList;
    }

    public List<ExcelColumnEntity> getData() {
        return mDataList;
    }

    /**
     * Returns a new list of the entities whose disable flag is false, in display order. The
     * entities themselves are the same objects as in mDataList.
     */
    public List<ExcelColumnEntity> getEnableData() {
        List<ExcelColumnEntity> list = new ArrayList<>();
        for (ExcelColumnEntity entity: mDataList) {
            if (!entity.disable) {
                list.add(entity);
            }
        }
        return list;
    }

    public void setOnExcelItemClickListener(ExcelItemClickListener listener) {
        mExcelItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.bind_excel_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExcelColumnEntity entity = mDataList.get(position);
        // Row numbers are shown 1-based.
        holder.tvNo.setText(String.valueOf(position + 1));
        holder.tvColumnName.setText(String.format("列名：%s", entity.columnName));
        String transcodingType = "";
        // Types 1, 2 and 3 read as text, two-dimensional code and one-dimensional code. Any other
        // value leaves the type part of the label empty.
        switch (entity.transcodingType) {
            case 1:
                transcodingType = "文本";
                break;
            case 2:
                transcodingType = "二维码";
                break;
            case 3:
                transcodingType = "一维码";
                break;
        }
        holder.tvTranscodingType.setText(String.format("转码：生成%s", transcodingType));
        // Disabled rows get red text and the disable drawable; enabled rows get black text and the
        // enable drawable.
        holder.tvIsDisable.setTextColor(Color.parseColor(entity.disable ? "#FF0000" : "#000000"));
        holder.tvIsDisable.setCompoundDrawablesWithIntrinsicBounds(null, LibraryKit.getContext().getDrawable(
                entity.disable ? R.drawable.excel_checkbox_disable : R.drawable.excel_checkbox_enable), null, null);
        // Both listeners capture this bind's position. Rows are re-bound after a notify, so the
        // position stays current only while every list change is notified.
        holder.tvIsDisable.setOnClickListener(v -> {
            if (null != mExcelItemClickListener) {
                mExcelItemClickListener.onDisable(entity, position);
            }
        });
        holder.tvModify.setOnClickListener(v -> {
            if (null != mExcelItemClickListener) {
                mExcelItemClickListener.onModify(entity, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Builds one entity per cell, with columnIndex set to the cell's position and columnName to
     * its text. Other fields keep ExcelColumnEntity's defaults, and an empty input gives an empty
     * list.
     */
    public static List<ExcelColumnEntity> convertToExcelColumnEntity(List<String> data) {
        List<ExcelColumnEntity> entityList = new ArrayList<>();
        if (data.isEmpty()) return entityList;
        for (int i = 0; i < data.size(); i++){
            String content = data.get(i);
            ExcelColumnEntity entity = new ExcelColumnEntity();
            entity.columnIndex = i;
            entity.columnName = content;
            entityList.add(entity);
        }
        return entityList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNo;
        TextView tvColumnName;
        TextView tvTranscodingType;
        TextView tvIsDisable;
        TextView tvModify;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNo = itemView.findViewById(R.id.tv_no);
            tvColumnName = itemView.findViewById(R.id.tv_column_name);
            tvTranscodingType = itemView.findViewById(R.id.tv_transcoding_type);
            tvIsDisable = itemView.findViewById(R.id.tv_is_disable);
            tvModify = itemView.findViewById(R.id.tv_modify);
        }
    }
}
