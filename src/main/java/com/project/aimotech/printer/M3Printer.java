/*
 * Drives a group of LPAPI printers whose model and name are read from the first three characters
 * of the Bluetooth name. connect bonds an unpaired device first through createBond and
 * boundDeviceReceiver, then opens the printer by name. LPAPI reports connection and print progress
 * to mCallback, which updates PrinterInfo and the stored listeners. Density, speed, paper type and
 * direction are only stored by their setters and applied at print time through getPrintParam.
 * Firmware update, battery, auto power and serial calls do nothing.
 */
package com.project.aimotech.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.dothantech.lpapi.LPAPI;
import com.dothantech.printer.IDzPrinter;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.bluetooth.BluetoothKit;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class M3Printer extends Printer {

    private BluetoothKit.ConnectStateListener mConnectStateListener;
    private PrintResultListener mPrintResultListener;
    private String mName;
    public String mMac;


    private int mConcentration;
    private int mSpeed;
    private int mPaperType;
    private int mDirection;

    /**
     * Created in the instance initializer below, before any method can run, so the methods use it
     * without null checks.
     */
    private LPAPI api ;

    @Override
    void connect(String mac, BluetoothKit.ConnectStateListener listener) {
        mConnectStateListener = listener;
        mMac = mac;
        BluetoothDevice device = BluetoothKit.getDevice(mac);
        // The name is needed later both to open the printer and to pick the model in getModel and
        // getModelName.
        mName = device.getName();
        synchronized (BluetoothManager.class) {
            // A device that is bonding or bonded is opened at once; only an unbonded one goes
            // through pairing first.
            if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                connect();
            } else {
                IntentFilter intentFilter = new IntentFilter(
                        BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // Registered before createBond is called so the bond-state broadcasts it causes
                // reach the receiver, which unregisters itself once bonding ends in BOND_BONDED or
                // BOND_NONE.
                LibraryKit.getContext().registerReceiver(boundDeviceReceiver, intentFilter);
                // createBond is looked up and invoked by reflection; reflection errors are only
                // logged.
                try {
                    // 未配对时先发起配对，配对结果由 boundDeviceReceiver 处理
                    Method createBondMethod = BluetoothDevice.class
                            .getMethod("createBond");
                    createBondMethod.invoke(device);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    void disconnect() {
        // With the printer open, closePrinter is used; otherwise PrinterInfo is reset here
        // directly.
        if (api.isPrinterOpened()) {
            api.closePrinter();
        } else {
            PrinterInfo.disconnected();
        }
    }

    @Override
    void setPaperType(int paperType) {
        // Types 0, 1 and 3 are kept as given and every other value, 2 included, becomes 2; e.g. 5
        // is stored as 2.
        switch (paperType) {
            case 0: mPaperType = 0;break;
            case 1: mPaperType = 1;break;
            case 3: mPaperType = 3;break;
            default: mPaperType = 2;
        }
    }

    @Override
    void printBitmap(Bitmap bitmap, int amount) {
        // Bitmap pixel sizes are converted to millimetres with DimenUtil.dot2mm and truncated to
        // whole millimetres for both the job size and the drawing area.
        int w = (int) DimenUtil.dot2mm(bitmap.getWidth());
        int h = (int) DimenUtil.dot2mm(bitmap.getHeight());
        api.startJob(w, h, 0);
        api.drawBitmap(bitmap, 0, 0, w, h);
        // Copies, density, speed, paper type and direction set earlier all reach the printer only
        // through this bundle.
        api.commitJobWithParam(getPrintParam(amount));
    }

    @Override
    void setPrintDirection(int direction) {
        mDirection = direction;
    }

    @Override
    void setSpeed(int speed) {
        mSpeed = speed;
    }

    @Override
    void update(File file, PrinterKit.UpdateListener listener) {
        //M3不做固件升级
    }

    @Override
    void setPrintResultListener(PrintResultListener listener) {
        this.mPrintResultListener = listener;
    }

    @Override
    void getAutoPower(Printer.IntegerCallBack back ) {
        //M3不做自动关机
    }

    @Override
    void getBattery(Printer.IntegerCallBack back) {
        //M3不做电池信号检测
    }

    @Override
    void  setConcentration(int concentration) {
        mConcentration = concentration;
    }

    @Override
    void setAutoPower(int minute) {
        //M3不做自动关机
    }

    @Override
    void getSerial(StringCallBack back) {
        // M3不做序列号检测
    }

    @Override
    void cancelUpdate() {
        //M3不做固件升级
    }

    @Override
    int getPrintResourceId() {
        // Chooses by the shared PrinterInfo.model rather than by this instance's name; any
        // unlisted model gets the M8 icon.
        switch (PrinterInfo.model) {
            case MODEL_D68:
                return R.mipmap.printer_icon_d68;
            case MODEL_YCN_M3:
                return R.mipmap.printer_icon_ycn;
            case MODEL_BWM_M3:
                return R.mipmap.printer_icon_bwm;
            default:
                return R.mipmap.printer_icon_m8;
        }
    }

    @Override
    int getModel() {
        // Prefix of the Bluetooth name: null or names shorter than three characters give an empty
        // string and fall to MODEL_D80; e.g. "M8-1234" gives "M8-" and MODEL_M8.
        switch (mName == null || mName.length() < 3 ? "" : mName.substring(0, 3)) {
            case "YCN":
                return MODEL_YCN_M3;
            case "D68":
                return MODEL_D68;
            case "BWM":
                return MODEL_BWM_M3;
            case "M8-":
                return MODEL_M8;
        }
        return MODEL_D80;
    }

    @Override
    String getModelName() {
        // Same prefix rule as getModel, with any unmatched prefix named "D68".
        switch (mName == null || mName.length() < 3 ? "" : mName.substring(0, 3)) {
            case "YCN": return "M3(YCN)";
            case "D68": return "D68";
            case "BWM": return "M3(BMW)";
            case "M8-": return "M8";
        }
        return "D68";
    }

    /**
     * Receives LPAPI events; the two listeners are null-checked because only connect and
     * setPrintResultListener set them, and those may not have run yet.
     */
    private final LPAPI.Callback mCallback = new LPAPI.Callback() {
        @Override
        public void onStateChange(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterState printerState) {
            // 当状态改变时，会进入这里
            switch (printerState) {
                // Connected and Connected2 are handled alike, and any state not listed here is
                // ignored.
                case Connected:
                case Connected2:
                    // 连接已建立
                    Log.i("M3_CONNECT", "连接已连接");
                    PrinterInfo.serial = printerAddress.shownName;
                    PrinterInfo.hasPaper = true;
                    if (mConnectStateListener != null)
                        mConnectStateListener.onConnected(mName, mMac);
                    // User info is uploaded on connect and again on disconnect, with every result
                    // ignored.
                    new UserApi().uploadUserInfo(new ApiCallback<String>() {

                        @Override
                        public void onSuccess(String s) {
                        }

                        @Override
                        public void onFailed(int i) {

                        }

                        @Override
                        public void onException(Throwable throwable) {

                        }
                    });
                    break;
                case Disconnected:
                    Log.i("M3_CONNECT", "连接已断开");
                    new UserApi().uploadUserInfo(new ApiCallback<String>() {

                        @Override
                        public void onSuccess(String s) {
                        }

                        @Override
                        public void onFailed(int i) {

                        }

                        @Override
                        public void onException(Throwable throwable) {

                        }
                    });
                    // 连接已断开
                    PrinterInfo.disconnected();
                    if (mConnectStateListener != null)
                        mConnectStateListener.onDisconnected();
                    break;
            }
        }

        @Override
        public void onPrinterDiscovery(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterInfo printerInfo) {
            // 发现新设备
        }

        @Override
        public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o) {
            // 打印机信息发生变化时，会回调到这里。如打印进度，电池电量，纸量检测等。;
        }

        @Override
        public void onPrintProgress(IDzPrinter.PrinterAddress printerAddress, Object o, IDzPrinter.PrintProgress printProgress, Object progressObject) {
            // 打印进度回调
            switch (printProgress) {
                // Only Success and Failed reach the print listener; other progress values are
                // ignored.
                case Success:
                    // 打印完成
                    if (mPrintResultListener != null)
                        mPrintResultListener.onComplete();
                    break;
                case Failed:
                    // 打印失败
                    if (mPrintResultListener != null)
                        mPrintResultListener.onError();
                    break;
            }
        }
    };

    {
        // This initializer must stay after the mCallback field: Java runs field initializers and
        // initializer blocks in source order, so placed above it, createInstance would receive
        // null.
        api = LPAPI.Factory.createInstance(mCallback);
    }

    /**
     * Does nothing if the printer is already open; a failed openPrinter by name is reported as a
     * connection failure.
     */
    private void connect() {
        if (!api.isPrinterOpened()) {
            if (!api.openPrinter(mName)) {
                if (mConnectStateListener != null)
                    mConnectStateListener.onConnectionFailed();
            }
        }
    }

    /**
     * @param amount 打印份数
     * @return 打印配置参数
     */
    private Bundle getPrintParam(int amount) {
        Bundle param = new Bundle();
        // Density and speed are shifted down by one, e.g. concentration 3 and speed 2 give
        // PRINT_DENSITY 2 and PRINT_SPEED 1; direction is added only when non-zero and copies only
        // above one, so a single copy sends no PRINT_COPIES.
        if (mConcentration >= 0) param.putInt("PRINT_DENSITY", mConcentration - 1);
        if (mSpeed >= 0) param.putInt("PRINT_SPEED", mSpeed - 1);
        if (mPaperType >= 0) param.putInt("GAP_TYPE", mPaperType);
        if (mDirection != 0) param.putInt("PRINT_DIRECTION", mDirection);
        if (amount > 1) param.putInt("PRINT_COPIES", amount);
        return param;
    }


    /**
     * 监听绑定设备的广播，如果绑定上了目标蓝牙设备，尝试连接设备
     */
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Broadcasts without a device or for another address, compared case-insensitively
                // with mMac, are ignored.
                if (device == null || !device.getAddress().equalsIgnoreCase(mMac)) return;
                // BOND_BONDING leaves the receiver registered to wait for the final state;
                // BOND_NONE means pairing failed and BOND_BONDED goes on to connect().
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        if (mConnectStateListener != null)
                            mConnectStateListener.onConnectionFailed();
                        context.unregisterReceiver(boundDeviceReceiver);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Unregistered before connect() so a later bond change cannot open the
                        // printer a second time.
                        context.unregisterReceiver(boundDeviceReceiver);
                        connect();
                        break;
                }
            }
        }
    };
}
