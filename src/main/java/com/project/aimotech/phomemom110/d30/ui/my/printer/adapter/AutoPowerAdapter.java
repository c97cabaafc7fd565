/*
 * Shows a fixed array of strings as a single-choice list, where each row shows its string and a
 * check icon that is visible only on the row whose index equals the stored selection. Clicking a
 * row only reports its index to the subclass through onItemClick, and the check mark moves only
 * when setSelectedIndex is called.
 */
package com.project.aimotech.phomemom110.d30.ui.my.printer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.R;

public abstract class AutoPowerAdapter extends RecyclerView.Adapter<AutoPowerAdapter.AutoPowerHolder> {

    private String[] mData;
    private LayoutInflater mInflater;
    /**
     * -1 means no row is selected, so no check icon shows until setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    public AutoPowerAdapter(Context context,String[] data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setSelectedIndex(int index){
        int previousIndex = mSelectedIndex;
        mSelectedIndex = index;
        // The rows at the previous and the new index are rebound here.
        if (previousIndex >= 0 && previousIndex != mSelectedIndex) {
            notifyItemChanged(previousIndex);
        }
        // The new row is refreshed even when the index did not change.
        notifyItemChanged(mSelectedIndex);
    }

    public abstract void onItemClick(int position);

    @NonNull
    @Override
    public AutoPowerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AutoPowerHolder(mInflater.inflate(R.layout.d30_auto_power_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AutoPowerHolder autoPowerHolder, int i) {
        autoPowerHolder.setData(i);
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class AutoPowerHolder extends RecyclerView.ViewHolder{
        private ImageView mIvSelected;
        private TextView mTvAutoPower;

        public AutoPowerHolder(View itemView){
            super(itemView);
            mIvSelected = itemView.findViewById(R.id.iv_selected);
            mTvAutoPower = itemView.findViewById(R.id.tv_auto_power);
        }

        public void setData(final int index){
            if (index == mSelectedIndex) {
                mIvSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                mIvSelected.setVisibility(View.INVISIBLE);
            }
            mTvAutoPower.setText(mData[index]);
            // The listener is replaced on every bind, so a recycled view reports the index it was
            // last bound to.
            itemView.setOnClickListener(v -> onItemClick(index));
        }

    }
}
