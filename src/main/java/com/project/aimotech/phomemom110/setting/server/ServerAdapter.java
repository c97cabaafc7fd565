/*
 * RecyclerView adapter that shows the names from the server_name string array and marks one row as
 * current with a check icon. The current row is whatever setSelected set, or 0 if it was never
 * called. Tapping a row passes its position to ServerRepository.setServer and then redraws the old
 * and new current rows, so only one row shows the check.
 */
package com.project.aimotech.phomemom110.setting.server;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.phomemom110.R;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerHolder> {

    private Context mContext;
    private LayoutInflater inflater;

    private String[] mData;

    private int currentPosition;

    public ServerAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        mData = resources.getStringArray(R.array.server_name);
    }

    @NonNull
    @Override
    public ServerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the typeface list item layout; the holder hides its download button.
        return new ServerHolder(
                inflater.inflate(R.layout.typeface_manage_item_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ServerHolder holder, int position) {
        holder.tvTypeface.setText(mData[position]);
        if (position==currentPosition){
            holder.ivCheck.setVisibility(View.VISIBLE);
        }else{
            holder.ivCheck.setVisibility(View.GONE);
        }
        // position is the position at bind time, captured by the lambda; clicking the current row
        // again notifies the same item twice.
        holder.itemView.setOnClickListener(v -> {
            ServerRepository.setServer(mContext, position);
            final int lastPosition = currentPosition;
            currentPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(currentPosition);
        });
    }

    /**
     * Only sets the field without notifying, so it affects rows bound after the call.
     */
    public void setSelected(int position) {
        currentPosition = position;
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ServerHolder extends RecyclerView.ViewHolder {
        public TextView tvTypeface;
        public ImageView ivCheck;

        public ServerHolder(@NonNull View itemView) {
            super(itemView);
            // INVISIBLE rather than GONE keeps the button's space in the row layout.
            itemView.findViewById(R.id.btn_download).setVisibility(View.INVISIBLE);
            tvTypeface = itemView.findViewById(R.id.tv_typeface);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
