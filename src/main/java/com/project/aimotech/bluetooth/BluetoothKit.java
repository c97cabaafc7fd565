/*
 * Holds the app-wide Bluetooth adapter and runs classic discovery through static state. init must
 * run first: it takes the application context and the adapter, and unregisters any receiver left
 * from an earlier scan. scan registers a single ACTION_FOUND receiver on that context and then
 * restarts discovery. The receiver forwards each found device to whichever callback is current at
 * that moment. cancelScan stops discovery and unregisters the receiver. QueueBluetooth reads the
 * adapter through getAdapter and looks devices up through getDevice.
 */
package com.project.aimotech.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Classic Bluetooth access: adapter state, device discovery and device lookup.
 */
public class BluetoothKit {

    private static Context sContext;
    private static BluetoothAdapter sAdapter;
    /**
     * Read by the receiver on each broadcast, so replacing or nulling it redirects or silences
     * found devices without registering again.
     */
    private static ScanCallback sScanCallback;
    private static BroadcastReceiver sScanReceiver;

    public static void init(Context context) {
        // The old receiver is unregistered with the old context before sContext is replaced;
        // IllegalArgumentException, thrown for a receiver that is not registered, is ignored.
        if (sScanReceiver != null) {
            try {
                sContext.unregisterReceiver(sScanReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) sContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when no BluetoothManager is returned; either may give
        // null on a device without Bluetooth, and every method here checks sAdapter for null.
        sAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        // a receiver of an earlier scan was unregistered above
        sScanReceiver = null;
        sScanCallback = null;
    }

    public static boolean isBluetoothEnable() {
        return sAdapter != null && sAdapter.isEnabled();
    }

    /**
     * Starts classic discovery; every device found is handed to the callback with its RSSI, on the
     * main thread. A new scan replaces the callback of the previous one.
     */
    public static void scan(ScanCallback callback) {
        // Without an adapter the call does nothing and the callback is not stored.
        if (sAdapter == null) {
            return;
        }
        sScanCallback = callback;
        // Only one receiver is registered across repeated scans; a later scan just swaps the
        // callback.
        if (sScanReceiver == null) {
            sScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        return;
                    }
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Short.MIN_VALUE stands for an intent that carries no RSSI extra.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Read once so the null check and the call use the same callback.
                    ScanCallback cb = sScanCallback;
                    if (device != null && cb != null) {
                        cb.onDeviceFound(device, rssi);
                    }
                }
            };
            sContext.registerReceiver(sScanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        // A discovery already running is cancelled so startDiscovery begins a new one.
        if (sAdapter.isDiscovering()) {
            sAdapter.cancelDiscovery();
        }
        sAdapter.startDiscovery();
    }

    public static void cancelScan() {
        // Nulled first so ACTION_FOUND broadcasts still being delivered are dropped by the
        // receiver.
        sScanCallback = null;
        if (sAdapter != null) {
            sAdapter.cancelDiscovery();
        }
        if (sScanReceiver != null) {
            try {
                sContext.unregisterReceiver(sScanReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            sScanReceiver = null;
        }
    }

    public static BluetoothDevice getDevice(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        return sAdapter == null ? null : sAdapter.getRemoteDevice(mac);
    }

    /**
     * Package-private so QueueBluetooth can stop discovery before it connects.
     */
    static BluetoothAdapter getAdapter() {
        return sAdapter;
    }

    public interface ScanCallback {
        void onDeviceFound(BluetoothDevice device, int rssi);
    }

    public interface ConnectStateListener {
        void onConnected(String name, String address);

        void onDisconnected();

        void onConnectionFailed();
    }
}
