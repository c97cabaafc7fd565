/*
 * Lists printers found by PrinterKit's scan, strongest signal first, connects to the one tapped,
 * and shows the current PrinterInfo connection in a separate header. Scan results arrive through
 * mOnPrinterFoundListener and connection changes through mConnectStateListener, and both move to
 * the UI thread before touching views or the flags. mIsConnecting and mNextDevice form a small
 * state machine: a tap while a printer is connected first disconnects it, and onDisconnected then
 * connects the saved device. The scan and the listener set up in onCreate are undone in onDestroy.
 */
package com.project.aimotech.phomemom110.setting.printer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.ConnectStatePopup;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.printer.PrinterDevice;
import com.project.aimotech.printer.PrinterKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans for printers and connects to the one tapped. With extra Request_Connect it closes once
 * connected; otherwise it stays and shows the connected printer.
 */
public class PrinterListActivity extends StateActivity {

    public static final String EXTRA_REQUEST_CONNECT = "Request_Connect";

    private ViewGroup mVgConnectedPrinter;
    private TextView mTvPrinterName;
    private TextView mTvPrinterMac;
    private View mTvEmpty;
    private PrinterAdapter mAdapter;
    private ConnectStatePopup mConnectStatePopup;

    /**
     * Read once from the launching intent; when true, the first successful connection cancels the
     * scan and closes the screen.
     */
    private boolean mIsRequestConnect;
    /**
     * Set by connect and cleared by each final outcome: connected, failed, or a disconnect with no
     * device waiting. While it is set, taps on rows are ignored.
     */
    private boolean mIsConnecting;
    /**
     * Printer to connect once the current one has disconnected; it is non-null only between
     * connect and the next onDisconnected.
     */
    private PrinterDevice mNextDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_printer_list_activity);
        initToolBar();
        mTvTitle.setText(R.string.printer);
        mIsRequestConnect = getIntent().getBooleanExtra(EXTRA_REQUEST_CONNECT, false);

        mVgConnectedPrinter = findViewById(R.id.cl_connected_printer);
        mTvPrinterName = findViewById(R.id.tv_printer);
        mTvPrinterMac = findViewById(R.id.tv_mac);
        mTvEmpty = findViewById(R.id.tv_empty);
        mConnectStatePopup = new ConnectStatePopup(this);

        RecyclerView rvPrinter = findViewById(R.id.rv_printer_list);
        rvPrinter.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PrinterAdapter();
        rvPrinter.setAdapter(mAdapter);

        // The listener fields are set by their initializers when the activity is constructed, so
        // they are already non-null here.
        PrinterKit.addConnectStateListener(mConnectStateListener);
        PrinterKit.scan(mOnPrinterFoundListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because the connection held in PrinterInfo can change while
        // another screen is in front.
        showConnectedPrinter();
    }

    private void showConnectedPrinter() {
        if (PrinterInfo.isConnect) {
            mVgConnectedPrinter.setVisibility(View.VISIBLE);
            mTvPrinterName.setText(PrinterInfo.name);
            mTvPrinterMac.setText(PrinterInfo.mac);
        } else {
            mVgConnectedPrinter.setVisibility(View.GONE);
        }
    }

    private final PrinterKit.OnPrinterFoundListener mOnPrinterFoundListener = device -> runOnUiThread(() -> {
        // the connected printer is listed only as the connected one
        if (PrinterInfo.isConnect && device.getMac().equals(PrinterInfo.mac)) {
            return;
        }
        // add replaces any earlier entry with the same mac, so repeated scan reports for one
        // printer update its row instead of adding another.
        mAdapter.add(device);
        mTvEmpty.setVisibility(View.GONE);
    });

    private void connect(PrinterDevice device) {
        if (mIsConnecting) {
            return;
        }
        mIsConnecting = true;
        mConnectStatePopup.showState(ConnectStatePopup.CONNECT_STATE_CONNECTING);
        // One printer at a time: the connected one is dropped first and the tapped one is
        // connected from onDisconnected.
        if (PrinterInfo.isConnect) {
            mNextDevice = device;
            PrinterKit.disconnect();
        } else {
            PrinterKit.connect(device.getName(), device.getMac());
        }
    }

    private final PrinterKit.ConnectStateListener mConnectStateListener = new PrinterKit.ConnectStateListener() {
        @Override
        public void onConnected() {
            runOnUiThread(() -> {
                mIsConnecting = false;
                mConnectStatePopup.showState(ConnectStatePopup.CONNECT_STATE_CONNECTED);
                // The newly connected printer leaves the list because the header now shows it.
                mAdapter.remove(PrinterInfo.mac);
                showConnectedPrinter();
                if (mIsRequestConnect) {
                    // The scan is cancelled right away instead of waiting for onDestroy.
                    PrinterKit.cancelScan();
                    finish();
                }
            });
        }

        @Override
        public void onDisconnected() {
            runOnUiThread(() -> {
                showConnectedPrinter();
                if (mNextDevice != null) {
                    // The pending device is taken and cleared before connecting, so a later
                    // disconnect is not turned into another connect attempt.
                    PrinterDevice next = mNextDevice;
                    mNextDevice = null;
                    PrinterKit.connect(next.getName(), next.getMac());
                } else {
                    // With no device waiting, the disconnect is reported as final and taps are
                    // accepted again.
                    mIsConnecting = false;
                    mConnectStatePopup.showState(ConnectStatePopup.CONNECT_STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onConnectFailed() {
            runOnUiThread(() -> {
                // A failed attempt clears the guard so another printer can be tapped.
                mIsConnecting = false;
                mConnectStatePopup.showState(ConnectStatePopup.CONNECT_STATE_CONNECT_FAILED);
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterKit.cancelScan();
        PrinterKit.removeConnectStateListener(mConnectStateListener);
        mConnectStatePopup.dismiss();
    }

    private class PrinterAdapter extends RecyclerView.Adapter<PrinterAdapter.PrinterHolder> {
        private final List<PrinterDevice> mData = new ArrayList<>();

        /**
         * Removing by mac first keeps at most one entry per printer. Sorting uses PrinterDevice's
         * order, strongest RSSI first, so a printer reported at -40 is placed above one at -70.
         */
        void add(PrinterDevice device) {
            remove(device.getMac());
            mData.add(device);
            Collections.sort(mData);
            notifyDataSetChanged();
        }

        /**
         * Removes the first entry with this mac, if any; nothing changes when none matches.
         */
        void remove(String mac) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getMac().equals(mac)) {
                    mData.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public PrinterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrinterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.setting_printer_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PrinterHolder holder, int position) {
            PrinterDevice device = mData.get(position);
            holder.tvName.setText(device.getName());
            holder.tvMac.setText(device.getMac());
            // Each bind installs a listener for the device now in this row, so a tap connects the
            // printer the row shows even after the list is resorted.
            holder.itemView.setOnClickListener(v -> connect(device));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class PrinterHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvMac;

            PrinterHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvMac = itemView.findViewById(R.id.tv_mac);
            }
        }
    }
}
