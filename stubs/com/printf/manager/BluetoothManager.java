package com.printf.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.printer.SppLink;

/**
 * Stand-in for the Printf TSPL printer SDK's connection manager (not served by any registry): only
 * the members the app calls. It connects to the printer over Bluetooth (serial port) and reports
 * success, failure and close on the main thread.
 */
public class BluetoothManager {

    private static BluetoothManager sInstance;

    final SppLink link = new SppLink();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectResultCallBack> callBacks = new CopyOnWriteArrayList<>();
    private volatile BluetoothDevice device;

    public static synchronized BluetoothManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothManager();
        }
        return sInstance;
    }

    private BluetoothManager() {
        link.addListener(new SppLink.Listener() {
            @Override
            public void onReply(int code, int value) {
            }

            @Override
            public void onClosed() {
                for (ConnectResultCallBack c : callBacks) c.close(device);
            }
        });
    }

    public void addConnectResultCallBack(ConnectResultCallBack callBack) {
        callBacks.add(callBack);
    }

    /** Connects to the printer with this address on a worker thread. */
    public void pairBluetooth(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice target = adapter == null ? null : adapter.getRemoteDevice(mac);
        new Thread(() -> {
            boolean ok = target != null && adapter.isEnabled() && link.open(target);
            if (ok) {
                device = target;
            }
            main.post(() -> {
                for (ConnectResultCallBack c : callBacks) {
                    if (ok) c.success(target);
                    else c.fail(target);
                }
            });
        }, "printf-connect").start();
    }

    public void close() {
        link.close();
    }

    public interface ConnectResultCallBack {
        void success(BluetoothDevice bluetoothDevice);

        void close(BluetoothDevice bluetoothDevice);

        void fail(BluetoothDevice bluetoothDevice);
    }
}
