/*
 * Shows locally stored templates (TempletDo) five per page, with the same footer-driven paging as
 * the server list: binding the footer while mHasmore is true calls loadMore(), and the subclass
 * replies through loadMore(List). Thumbnails fall back from the remote url to a stored path, then
 * to a path built from the template id. delete(long) removes a row by id and calls onNull once the
 * list becomes empty.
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

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.TempletDo;

import java.util.List;

/**
 * 模板列表
 */
public abstract class TempletAdapter extends RecyclerView.Adapter {

    /**
     * 分页大小
     */
    public static final int PAGE_SIZE = 5;

    /**
     * 模板item
     */
    private static final int VIEW_TYPE_TEMPLET = 0x00;
    /**
     * Load ViewHolder
     */
    private static final int VIEW_TYPE_TIP = 0x01;

    /**
     * Held by reference, so loadMore and delete(long) change the caller's list.
     */
    private List<TempletDo> mData;

    /**
     * 是否有更多数据
     */
    private boolean mHasmore = true;

    private LayoutInflater mInflater;

    /**
     * 构造方法
     * @param context Context
     * @param data List<TempletDo>
     */
    public TempletAdapter(Context context, List<TempletDo> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        // An initial list of fewer than 5 items turns paging off from the start.
        if (data.size() < PAGE_SIZE) {
            mHasmore = false;
        }
    }

    public void loadMore(List<TempletDo> data) {
        // A null page ends paging, and the footer at mData.size() is rebound to show the no-more
        // text.
        if (data == null) {
            mHasmore = false;
            notifyItemChanged(mData.size());
        } else {
            // A page of 5 keeps paging on, while 3, or any other size, ends it.
            if (data.size() != PAGE_SIZE) {
                mHasmore = false;
            }

            // New rows are inserted where the footer was, and the footer moves to the new end.
            int start = mData.size();
            mData.addAll(data);
            notifyItemRangeInserted(start, data.size());
            // The footer is bound again, so it asks for the next page or shows that there is no more.
            notifyItemChanged(mData.size());
        }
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
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return VIEW_TYPE_TIP;
        }
        return VIEW_TYPE_TEMPLET;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempletHolder) {
            TempletHolder viewHolder = ((TempletHolder) holder);
            TempletDo templet = mData.get(position);
            // Uses thumbUrl if it is non-empty, else thumbPath if it is non-empty, else a path
            // FileManager derives from the template id.
            String url = StringUtil.isEmpty(templet.thumbUrl) ? (StringUtil.isEmpty(templet.thumbPath)
                    ? FileManager.getTempletThumbPath(templet.id) : templet.thumbPath) : templet.thumbUrl;
            GlideUtil.loadFromUrlNotCache(url, viewHolder.ivPreview);
            viewHolder.tvName.setText(templet.name);
            // The delete icon only reports the item to the subclass. This adapter removes a row
            // only when delete(long) is called.
            viewHolder.ivDelete.setOnClickListener(view -> delete(templet));
            viewHolder.itemView.setOnClickListener(view -> loadTemplet(templet.id));
        } else {
            LoadHolder load = ((LoadHolder) holder);
            if (mHasmore) {
                load.tvLoadTip.setText(R.string.loading);
                loadMore();
            } else {
                load.tvLoadTip.setText(R.string.load_no_more);
            }
        }
    }

    /**
     * Linear search for the first row with this id. An id that is not in the list changes nothing.
     */
    public void delete(long id) {
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).id == id) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            mData.remove(position);
            // Only this row is removed. The bound listeners capture the item rather than its
            // position, so the shifted rows need no rebind.
            notifyItemRemoved(position);

            // When the last template is removed, onNull tells the subclass. The footer still
            // stays, because the count is size plus one.
            if (mData.size() == 0) {
                onNull();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer row.
        return mData.size() + 1;
    }

    /**
     * item点击事件
     * @param id Templet ID
     */
    public abstract void loadTemplet(long id);

    protected abstract void loadMore();

    protected abstract void delete(TempletDo templet);

    protected abstract void onNull();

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
