/*
 * Keeps the scanned printer devices sorted by PrinterDevice's natural order, with one entry per
 * MAC address, and shows each one's name, MAC and signal strength in a row. add and remove first
 * copy the list, then change it in place and re-sort it, and let DiffUtil compare the copy with
 * the result so only the changed rows are updated. clear instead redraws everything at once. The
 * list passed to the constructor is sorted in place and kept without copying, so the caller and
 * the adapter share the same list object.
 */
package com.project.aimotech.phomemom110.d30.ui.my.printer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.widget.SignalIndicator;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.printer.PrinterDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.PrinterHolder> {

    /**
     * The same list object the constructor received; add, remove and clear all change it in place.
     */
    private List<PrinterDevice> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    public PrinterListAdapter(Context context, List<PrinterDevice> data) {
        mInflater = LayoutInflater.from(context);
        // Sorts the caller's own list, which requires PrinterDevice to be Comparable.
        Collections.sort(data);
        mData = data;
        mContext = context;
    }

    public void add(PrinterDevice newDevice) {
        // Snapshot taken before any change so DiffUtil has the old state to compare against.
        List<PrinterDevice> oldData = new ArrayList<>(mData);
        // An entry with the same MAC is dropped first, so a rescanned device replaces its old
        // entry instead of appearing twice; the loop stops after the first match.
        for (int i = 0; i < mData.size(); i++) {
            PrinterDevice device = mData.get(i);
            if (device.getMac().equals(newDevice.getMac())) {
                mData.remove(i);
                break;
            }
        }
        mData.add(newDevice);
        Collections.sort(mData);
        // detectMoves is true, so a device whose sorted position changed is dispatched as a move
        // rather than a removal plus an insertion.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PrinterListAdapter.PrinterListDiffCallback(oldData, mData), true);
        result.dispatchUpdatesTo(this);
    }

    /**
     * If no device has this MAC, the old and new lists are equal and the diff dispatches no
     * updates.
     */
    public void remove(String mac) {
        List<PrinterDevice> oldData = new ArrayList<>(mData);
        for (int i = 0; i < mData.size(); i++) {
            PrinterDevice device = mData.get(i);
            if (device.getMac().equals(mac)) {
                mData.remove(i);
                break;
            }
        }
        Collections.sort(mData);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PrinterListAdapter.PrinterListDiffCallback(oldData, mData), true);
        result.dispatchUpdatesTo(this);

    }

    @NonNull
    @Override
    public PrinterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.d30_printer_list_item,
                parent, false);
        return new PrinterHolder(view);
    }

    public abstract void onItemClick(final PrinterDevice device);

    @Override
    public void onBindViewHolder(@NonNull PrinterHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void clear() {
        mData.clear();
        // No snapshot is diffed here, so every row is redrawn at once without item animations.
        notifyDataSetChanged();
    }

    public class PrinterHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvMac;
        private SignalIndicator csiRssi;

        public PrinterHolder(View itemView) {
            super(itemView);
            tvMac = itemView.findViewById(R.id.tv_mac);
            tvName = itemView.findViewById(R.id.tv_name);
            csiRssi = itemView.findViewById(R.id.csi_rssi);

            TextView tvGoToConnect = itemView.findViewById(R.id.tv_go_to_connect);
            SpannableString ss = new SpannableString(mContext.getResources().getString(R.string.d30_click_to_connect_printer));
            String tips = mContext.getString(R.string.d30_click_to_connect_printer);
            String clickConnect = mContext.getString(R.string.d30_click_connect);

            // Locates the click-to-connect phrase inside the full tip so only that phrase gets the
            // blue accent; both strings come from the current locale's resources.
            int click_start = tips.indexOf(clickConnect);
            int click_end = click_start + clickConnect.length();

            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#A2A9B8"));
            // The first five characters of the tip are drawn in grey.
            ss.setSpan(span1, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#6CC8F5"));
            ss.setSpan(span2, click_start, click_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvGoToConnect.setText(ss);
        }

        public void setData(final PrinterDevice device) {
            tvName.setText(device.getName());
            csiRssi.setRssi(device.getRssi());
            tvMac.setText(device.getMac());
            itemView.setOnClickListener(v -> onItemClick(device));
        }
    }

    private class PrinterListDiffCallback extends DiffUtil.Callback {
        private List<PrinterDevice> mOldData, mNewData;

        public PrinterListDiffCallback(List<PrinterDevice> oldData, List<PrinterDevice> newData) {
            mOldData = oldData;
            mNewData = newData;
        }

        @Override
        public int getOldListSize() {
            return mOldData.size();
        }

        @Override
        public int getNewListSize() {
            return mNewData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows are identified by MAC, so a device re-added with a new signal strength counts
            // as the same row.
            return mOldData.get(oldItemPosition).getMac().equals(mNewData.get(newItemPosition).getMac());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents are judged by RSSI alone, so a row is rebound when its signal strength
            // changes; the other fields are not compared.
            return mOldData.get(oldItemPosition).getRssi() == mNewData.get(newItemPosition).getRssi();
        }
    }
}
