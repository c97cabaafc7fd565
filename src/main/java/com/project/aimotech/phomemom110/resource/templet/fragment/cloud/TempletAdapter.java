/*
 * Shows one group's templates, each as a preview image and a name, and passes a tapped template to
 * the subclass's onSelected. The list given to update is kept as it is, and every bind reads from
 * it.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one cloud group.
 */
public abstract class TempletAdapter extends RecyclerView.Adapter<TempletAdapter.TempletHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts empty so the list can be drawn before the first update.
     */
    private List<Templet> mData = new ArrayList<>();

    public TempletAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown templates; null shows none.
     */
    public void update(List<Templet> templets) {
        // The given list is kept rather than copied, so changes the caller makes to it later show
        // up only on the next rebind.
        mData = templets == null ? new ArrayList<>() : templets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TempletHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TempletHolder(mInflater.inflate(R.layout.templet_cloud_item_templet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TempletHolder holder, int position) {
        Templet templet = mData.get(position);
        GlideUtil.loadFromUrl(templet.thumbUrl, holder.ivPreview);
        holder.tvName.setText(templet.name);
        // The template is captured at bind time. Every update rebinds all rows, so the captured
        // value always matches its row.
        holder.itemView.setOnClickListener(v -> onSelected(templet));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void onSelected(Templet templet);

    static class TempletHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;
        TextView tvName;

        TempletHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
