/*
 * Manages a fixed number of picture slots in a list owned by the caller, with the picked paths
 * packed at the front and nulls after them. add fills the first free slots. remove deletes a path
 * and appends a null, so the slot count never changes. These counts decide how many cells are
 * shown, and a subclass supplies selectPicture, which runs when the add cell is tapped.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture slots of the template request form. A null slot is empty; the picked pictures come
 * first, followed by one "add" cell while a slot is free.
 */
public abstract class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

    private LayoutInflater mInflater;
    /**
     * The caller's list, changed in place; its size is the number of slots and stays fixed.
     */
    private List<String> mSlots;

    public PictureAdapter(Context context, List<String> slots) {
        mInflater = LayoutInflater.from(context);
        mSlots = slots;
    }

    /**
     * Puts the paths into the free slots, in order; paths beyond the free slots are dropped.
     */
    public void add(List<String> paths) {
        if (paths == null) {
            return;
        }
        // Writing starts at the count of picked paths, which is the first free index only because
        // picked paths stay packed at the front. Example: with 4 slots, 1 picked path and 5 new
        // paths, the new paths fill indexes 1 to 3 and the last two are dropped.
        int i = getSelectedSize();
        for (String path : paths) {
            if (i >= mSlots.size()) {
                break;
            }
            mSlots.set(i++, path);
        }
        notifyDataSetChanged();
    }

    public int getSelectedSize() {
        int size = 0;
        for (String path : mSlots) {
            if (path != null) {
                size++;
            }
        }
        return size;
    }

    /**
     * The picked paths, or null when none is picked.
     */
    public List<String> getSelectedList() {
        List<String> list = new ArrayList<>();
        for (String path : mSlots) {
            if (path != null) {
                list.add(path);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Shifting the later paths down and appending a null keeps the paths packed and the slot count
     * unchanged. Example: removing a from [a, b, null] gives [b, null, null].
     */
    private void remove(int position) {
        mSlots.remove(position);
        mSlots.add(null);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureHolder(mInflater.inflate(R.layout.templet_feedback_item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        // Positions below the picked count show pictures; the single position after them is the
        // add cell.
        if (position < getSelectedSize()) {
            holder.ivPicture.setImageURI(Uri.fromFile(new File(mSlots.get(position))));
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(v -> remove(holder.getAdapterPosition()));
            // Clears any listener left over from when this holder showed the add cell.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.ivPicture.setImageResource(R.mipmap.common_icon_add_picture);
            holder.ivDelete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> selectPicture());
        }
    }

    @Override
    public int getItemCount() {
        int size = getSelectedSize();
        // Example: 3 slots with 1 picked show 2 cells; with all 3 picked, no add cell is shown.
        return size < mSlots.size() ? size + 1 : size;
    }

    protected abstract void selectPicture();

    static class PictureHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        ImageView ivDelete;

        PictureHolder(View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.iv_picture);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
