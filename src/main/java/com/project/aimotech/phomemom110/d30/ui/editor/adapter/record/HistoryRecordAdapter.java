/*
 * Shows HistoryRecordBean texts in a RecyclerView, one inflated text item per bean, and reports
 * taps to an optional listener together with the tapped bean and its position. The list given to
 * the constructor is kept by reference, so changes to it appear once the caller notifies the
 * adapter. Each bind sets the text and a fresh click listener on the reused holder.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.adapter.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import com.project.aimotech.phomemom110.d30.ui.editor.interfaces.OnItemClickListener;

import java.util.ArrayList;

/**
 * @Description : 历史记录适配器
 */
public class HistoryRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared with the caller; getItemCount, binding and clicks all read it live, so it must not be
     * null.
     */
    private ArrayList<HistoryRecordBean> beans;
    private OnItemClickListener<HistoryRecordBean> onItemClickListener = null;

    public HistoryRecordAdapter(Context context, ArrayList<HistoryRecordBean> beans) {
        this.context = context;
        this.beans = beans;
        inflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root view must itself be a TextView for text to appear, because the holder
        // keeps it only in that case.
        View view = inflater.inflate(R.layout.d30_item_flow_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryRecordBean item = beans.get(position);
        // A null entry binds nothing and sets no click listener for that row.
        if (item == null) {
            return;
        }
        if (holder instanceof TextViewHolder) {
            TextView tv = ((TextViewHolder) holder).getTextView();
            initTextView(tv, item);
            // The click reads beans at the position captured here, so the list must not shift
            // without a rebind or the wrong bean is reported.
            addOnTextViewClickListener((TextViewHolder) holder, position);
        }
    }

    private void initTextView(TextView tv, HistoryRecordBean item) {
        // tv is null when the item root was not a TextView.
        if (tv != null) {
            tv.setText(item.getText());
        }
    }

    private void addOnTextViewClickListener(TextViewHolder holder, final int position) {

        holder.itemView.setOnClickListener(view -> {
            // The listener is read at click time, so it may be set or replaced after rows are
            // bound; with none set, taps do nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(beans.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void setOnItemClickListener(OnItemClickListener<HistoryRecordBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // Keeps the root view only when it is a TextView; otherwise getTextView returns null.
            if (itemView instanceof TextView) {
                this.textView = (TextView) itemView;
            }
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

}
