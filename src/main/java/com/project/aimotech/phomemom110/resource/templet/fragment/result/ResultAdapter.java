/*
 * Lists search results as template rows followed by one footer row, and binding the footer drives
 * paging. When data exists and more pages remain, a footer bind calls the subclass's loadMore
 * once. add or update then clears mLoading, while setNoMore stops further requests and redraws the
 * footer. A tapped row goes to loadTemplet.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.TempletDo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: local rows and server templates (tag 2), with a footer that asks for the next
 * server page when it comes into view.
 */
public abstract class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TEMPLET = 0;
    private static final int VIEW_TYPE_TIP = 1;

    private LayoutInflater mInflater;
    private List<TempletDo> mData = new ArrayList<>();
    /**
     * Set by the host when the server has no further pages; the footer then shows the no-more text
     * instead of asking for another page.
     */
    private boolean mNoMore;
    /**
     * True from a loadMore request until its page arrives, so one footer bind asks only once.
     */
    private boolean mLoading;

    public ResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the results; null clears them.
     */
    public void update(List<TempletDo> list) {
        // A fresh list, so the caller's list is copied and later add calls never change it.
        mData = new ArrayList<>();
        if (list != null) {
            mData.addAll(list);
        }
        // A new result set lets the footer ask for its next page again.
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of server templates.
     */
    public void add(List<Templet> templets) {
        // Cleared even when the page is null, so the next footer bind can ask again.
        mLoading = false;
        if (templets != null) {
            for (Templet templet : templets) {
                mData.add(TempletDo.TempletWithSign2Do(templet));
            }
        }
        notifyDataSetChanged();
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        if (noMore) {
            // Once there is nothing more to load, no request can be in flight.
            mLoading = false;
        }
        // The footer always sits at index mData.size(), right after the last data row.
        notifyItemChanged(mData.size());
    }

    public int getDataCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 results, positions 0 to 4 are templates and position 5 is the footer.
        return position == mData.size() ? VIEW_TYPE_TIP : VIEW_TYPE_TEMPLET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TEMPLET) {
            return new TempletHolder(mInflater.inflate(R.layout.templet_cloud_item_templet, parent, false));
        }
        return new LoadHolder(mInflater.inflate(R.layout.common_item_load, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempletHolder) {
            TempletHolder h = (TempletHolder) holder;
            TempletDo templet = mData.get(position);
            // Picks the thumbnail source in this order: the server url if it is set, otherwise the
            // stored thumbPath, otherwise the path FileManager derives from the template id.
            String url = StringUtil.isEmpty(templet.thumbUrl) ? (StringUtil.isEmpty(templet.thumbPath)
                    ? FileManager.getTempletThumbPath(templet.id) : templet.thumbPath) : templet.thumbUrl;
            GlideUtil.loadFromUrlNotCache(url, h.ivPreview);
            h.tvName.setText(templet.name);
            h.itemView.setOnClickListener(v -> loadTemplet(templet));
        } else {
            TextView tip = ((LoadHolder) holder).tvLoadTip;
            // Nothing found yet: the fragment shows its own empty view, so the footer stays blank
            // and asks for nothing.
            if (mData.isEmpty()) {
                tip.setText(null);
            } else if (mNoMore) {
                tip.setText(R.string.load_no_more);
            } else {
                tip.setText(R.string.loading);
                // The flag keeps repeated footer binds, such as those during scrolling, from
                // sending more than one request per page.
                if (!mLoading) {
                    mLoading = true;
                    loadMore();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, which is present even when there are no results.
        return mData.size() + 1;
    }

    public abstract void loadTemplet(TempletDo td);

    protected abstract void loadMore();

    static class TempletHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;
        TextView tvName;

        TempletHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        TextView tvLoadTip;

        LoadHolder(View itemView) {
            super(itemView);
            tvLoadTip = itemView.findViewById(R.id.tv_load_tip);
        }
    }
}
