/*
 * Scans for printers, lists each one found, connects to the printer the user taps, and shows the
 * currently connected printer in a separate area at the top. On Android versions above API 28,
 * scanning starts only when the GPS provider is enabled; otherwise a dialog sends the user to
 * location settings, and onActivityResult rescans or prompts again. Taps pass through the
 * mIsConnecting guard. If a printer is already connected, it is disconnected first and the tapped
 * device is parked in mNextDevice, which onDisconnected then connects to. The connect-state
 * listener is registered in onCreate and removed in onDestroy, and it posts all of its view
 * updates through runOnUiThread.
 */
package com.project.aimotech.phomemom110.d30.ui.my.printer;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.ui.my.printer.adapter.PrinterListAdapter;
import com.project.aimotech.phomemom110.d30.widget.ConnectStatePopup;
import com.project.aimotech.printer.PrinterDevice;
import com.project.aimotech.printer.PrinterKit;

import java.util.ArrayList;

public class D30PrinterListActivity extends D30StateActivity {

    private RecyclerView mRvPrinter;

    private TextView mTvCurrentPrinterName;
    private TextView mMacView;
    private ViewGroup mClEmptyView;
    private PrinterListAdapter mAdapterPrinter;
    private ImageView mRightIcon;

    /**
     * Set when a tap starts a connect or switch, and cleared by each connect-state callback; while
     * it is true, further taps on list items are ignored.
     */
    private boolean mIsConnecting;

    private Animation mRotateAnimation;
    private ViewGroup mVgConnectedPrinterArea;

    private ConnectStatePopup mConnectStatePopup;

    private boolean mIsRequestConnect;
    /**
     * Device waiting to be connected once the current printer finishes disconnecting; set in
     * onItemClick, then used and cleared in onDisconnected.
     */
    private PrinterDevice mNextDevice;

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    public static final int GPS_REQUEST_CODE = 0x0101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_printer_list);

        initToolBar();
        setTitle(getString(R.string.d30_connect_printer));
        initViews();
        initPrinterList();
        listenConnectState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared PrinterInfo each time the screen becomes visible, so returning from
        // the manage screen shows the current connection state.
        if (PrinterInfo.isConnect) {
            mVgConnectedPrinterArea.setVisibility(View.VISIBLE);
            mTvCurrentPrinterName.setText(PrinterInfo.name);
            mMacView.setText(PrinterInfo.mac);
        } else {
            mVgConnectedPrinterArea.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // This runs after the setTitle call in onCreate, so this title is the one that stays.
        setTitle(R.string.d30_printer);
        mRightIcon = new ImageView(this);
        mRightIcon.setImageResource(R.mipmap.d30_toolbar_icon_refresh);
        // The refresh icon spins while a scan runs; the spin stops when the first device is found
        // or when the activity stops.
        mRightIcon.setOnClickListener(v ->refresh());
        addRightIcon(mRightIcon);
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.d30_rotate_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        mRotateAnimation.setInterpolator(linearInterpolator);

        mVgConnectedPrinterArea = findViewById(R.id.cl_connected_printer);
        mTvCurrentPrinterName = findViewById(R.id.tv_printer);
        mMacView = findViewById(R.id.tv_mac);
        // The manage screen opens only while a printer is connected.
        findViewById(R.id.cl_printer_info).setOnClickListener(v -> {
            if (PrinterInfo.isConnect) {
                startActivity(new Intent(this,D30PrinterManageActivity.class));
            }
        });
        mRvPrinter = findViewById(R.id.rv_printer_list);
        mConnectStatePopup = new ConnectStatePopup(this);

        mClEmptyView = findViewById(R.id.cl_empty_view);
        findViewById(R.id.btn_refresh).setOnClickListener(v -> refresh());
        // With a printer connected, the empty-state view starts hidden even before any device is
        // found.
        if (PrinterInfo.isConnect) {
            mClEmptyView.setVisibility(View.GONE);
        }
    }

    private void initPrinterList() {
        mRvPrinter.setLayoutManager(new LinearLayoutManager(this));
        mAdapterPrinter = new PrinterListAdapter(this, new ArrayList<>()) {
            @Override
            public void onItemClick(PrinterDevice device) {
                if (!mIsConnecting) {
                    mIsConnecting = true;
                    // Switching printers disconnects first; the connect to the tapped device
                    // happens in onDisconnected, but its MAC is shown right away.
                    if (PrinterInfo.isConnect) {
                        PrinterKit.disconnect();
                        mNextDevice = device;
                        mMacView.setText(device.getMac());
                    } else {
                        PrinterKit.connectD30(device.getMac());
                        // State 0 is shown when a connect starts; the callbacks below show 1 on
                        // connect, 2 on failure and 3 on disconnect.
                        mConnectStatePopup.showState(0);
                    }
                }
            }
        };
        mRvPrinter.setAdapter(mAdapterPrinter);
        // API levels above 28 need location enabled for the scan here, so the scan waits for the
        // GPS check.
        if (Build.VERSION.SDK_INT > 28) {
            if (checkGPS()) {
                PrinterKit.scanD30(mOnPrinterFoundListener);
            } else {
                showGPSDialog();
            }
        } else {
            PrinterKit.scanD30(mOnPrinterFoundListener);
        }
    }

    /**
     * This is a field initializer, so the listener already exists when initPrinterList starts the
     * first scan from onCreate.
     */
    private PrinterKit.OnPrinterFoundListener mOnPrinterFoundListener = device -> onDeviceFound(device);


    /**
     * Each found device is appended to the adapter; the first result also stops the refresh spin
     * and hides the empty-state view.
     */
    private void onDeviceFound(PrinterDevice device) {
        mAdapterPrinter.add(device);
        mRightIcon.clearAnimation();
        if (mClEmptyView.getVisibility() == View.VISIBLE) {
            mClEmptyView.setVisibility(View.GONE);
        }
    }

    private void listenConnectState() {
        PrinterKit.addConnectStateListener(mConnectedListener);
    }

    private PrinterKit.ConnectStateListener mConnectedListener = new PrinterKit.ConnectStateListener() {
        @Override
        public void onConnected() {
            mIsConnecting = false;
            D30PrinterListActivity.this.runOnUiThread(() -> {
                mConnectStatePopup.showState(1);
                mAdapterPrinter.remove(PrinterInfo.mac);
                mVgConnectedPrinterArea.setVisibility(View.VISIBLE);
                mTvCurrentPrinterName.setText(PrinterInfo.name);
                mMacView.setText(PrinterInfo.mac);
                PrinterKit.getSerial((serial) -> {
                    PrinterInfo.serial = serial;
                    finish();
                });
            });
        }

        @Override
        public void onDisconnected() {
            mIsConnecting = false;
            D30PrinterListActivity.this.runOnUiThread(() -> {
                mConnectStatePopup.showState(3);
                mVgConnectedPrinterArea.setVisibility(View.GONE);
            });
            if (mNextDevice != null) {
                D30PrinterListActivity.this.runOnUiThread(() -> mConnectStatePopup.showState(0));
                PrinterKit.connectD30(mNextDevice.getMac());
                mNextDevice = null;
            }
        }

        @Override
        public void onConnectFailed() {
            mIsConnecting = false;
            D30PrinterListActivity.this.runOnUiThread(() -> mConnectStatePopup.showState(2));
        }
    };

    /**
     * Empties the list and starts a new scan. When no printer is connected, the empty-state view
     * shows until onDeviceFound hides it.
     */
    private void refresh() {
        mRightIcon.startAnimation(mRotateAnimation);
        mAdapterPrinter.clear();
        PrinterKit.scanD30(mOnPrinterFoundListener);
        if (!PrinterInfo.isConnect) {
            mClEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLeftIconResourceId() {
        return com.project.aimotech.basicres.R.mipmap.toolbar_icon_close;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRightIcon.clearAnimation();
        mRotateAnimation.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterKit.removeConnectStateListener(mConnectedListener);
        mConnectedListener = null;
        if (mConnectStatePopup != null) {
            mConnectStatePopup.dismiss();
            mConnectStatePopup = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The running scan is cancelled before leaving through the back button.
        PrinterKit.cancelScan();
        super.onBackPressed();
    }

    /**
     * The positive button opens the system location settings with GPS_REQUEST_CODE; the outcome is
     * handled in onActivityResult, and the negative button only closes the dialog.
     */
    public void showGPSDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.d30_tip_gps);
        dialog.setMessage(R.string.d30_content_gps);
        dialog.setNegative(R.string.d30_gps_negative);
        dialog.setPositive(R.string.d30_gps_positive);
        dialog.setSelectListener(new ConfirmDialog.SelectListener() {
            @Override
            public void onNegative() {
                dialog.dismiss();
            }

            @Override
            public void onPositive() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean checkGPS() {
        // Reports whether the GPS location provider is currently enabled.
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is not used; the GPS state is checked again directly,
        // which rescans when it is on or shows the dialog again when it is off.
        switch (requestCode) {
            case GPS_REQUEST_CODE:
                if (checkGPS()) {
                    refresh();
                } else {
                    showGPSDialog();
                }
                break;
        }
    }
}
