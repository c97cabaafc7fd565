/*
 * Shows server templates in pages: one row per Templet, then a footer row at the position equal to
 * the list size. Binding the footer while more pages are expected calls the abstract loadMore(),
 * and the subclass hands the next page to loadMore(List), which appends rows and rebinds the
 * footer. A null page, or one whose size is not PAGE_SIZE, ends paging, and the footer then shows
 * the no-more text. Taps on a row and on its delete icon go to abstract hooks.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.type.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.phomemom110.R;

import java.util.List;

/**
 * 模板列表
 */
public abstract class ServerTemplateAdapter extends RecyclerView.Adapter {

    /**
     * 分页大小
     */
    public static final int PAGE_SIZE = 10;

    /**
     * 模板item
     */
    private static final int VIEW_TYPE_TEMPLET = 0x00;
    /**
     * Load ViewHolder
     */
    private static final int VIEW_TYPE_TIP = 0x01;

    /**
     * Held by reference, so removeItem and loadMore change the caller's list.
     */
    private List<Templet> mData;

    /**
     * 是否有更多数据
     */
    private boolean mHasMore = true;

    private LayoutInflater mInflater;

    /**
     * 构造方法
     * @param context Context
     * @param data List<Templet>
     */
    public ServerTemplateAdapter(Context context, List<Templet> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        // The data must be non-null. A first page of fewer than 10 items means there is nothing
        // more to fetch, so the footer never triggers loadMore.
        if (data.size() < PAGE_SIZE) {
            mHasMore = false;
        }
    }

    public void setDatas(List<Templet> mData) {
        this.mData = mData;
        // For example, 10 items keeps paging on and 7 turns it off.
        mHasMore = mData.size() >= PAGE_SIZE;
        notifyDataSetChanged();
    }

    public List<Templet> getData() {
        return mData;
    }

    public void removeItem(int position) {
        // Removing a row shifts later positions, so a full refresh rebinds every row and the
        // delete lambdas capture the new positions.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void loadMore(List<Templet> data) {
        if (data == null) {
            mHasMore = false;
            // Position mData.size() is the footer, and rebinding it shows the no-more text.
            notifyItemChanged(mData.size());
            return;
        }

        // Only an exact full page keeps paging on. A page of 10 continues, while 4, or any other
        // size, ends it.
        if (data.size() != PAGE_SIZE) {
            mHasMore = false;
        }

        // The old footer position is where the new rows go, and the footer moves to the new end.
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
        // The footer is bound again, so it asks for the next page or shows that there is no more.
        notifyItemChanged(mData.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TEMPLET) {
            return new TempletHolder(mInflater.inflate(R.layout.templet_fragment_type_item, parent, false));
        } else {
            return new LoadHolder(mInflater.inflate(R.layout.common_item_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempletHolder) {
            TempletHolder viewHolder = ((TempletHolder) holder);
            // Template rows always have position below mData.size(), because the footer takes that
            // index.
            Templet templet = mData.get(position);
            GlideUtil.loadFromUrlNotCache(templet.thumbUrl, viewHolder.ivPreview);
            viewHolder.tvName.setText(templet.name);
            // The position captured at bind time is what delete receives.
            viewHolder.ivDelete.setOnClickListener(view -> delete(templet, position));
            viewHolder.itemView.setOnClickListener(view -> loadTemplet(templet));
        } else {
            LoadHolder load = ((LoadHolder) holder);
            if (mHasMore) {
                load.tvLoadTip.setText(R.string.loading);
                // Binding the footer is the only trigger for fetching the next page, and it fires
                // each time the footer is bound while mHasMore is true.
                loadMore();
            } else {
                load.tvLoadTip.setText(R.string.load_no_more);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return VIEW_TYPE_TIP;
        }
        return VIEW_TYPE_TEMPLET;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer alone.
        return mData.size() + 1;
    }

    /**
     * item点击事件
     * @param templet Templet
     */
    public abstract void loadTemplet(Templet templet);

    protected abstract void delete(Templet templet, int position);

    protected abstract void onNull();

    /**
     * The subclass fetches the next page and passes it to loadMore(List).
     */
    protected abstract void loadMore();

    /**
     * 模板item ViewHolder
     */
    public class TempletHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private ImageView ivPreview;
        private TextView tvName;

        public TempletHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            tvName = (itemView.findViewById(R.id.tv_name));
        }
    }

    /**
     * 正在加载更多的ViewHolder
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public TextView tvLoadTip;

        public LoadHolder(View itemView) {
            super(itemView);
            tvLoadTip = itemView.findViewById(R.id.tv_load_tip);
        }
    }
}
