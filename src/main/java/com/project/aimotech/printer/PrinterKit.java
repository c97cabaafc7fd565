/*
 * Holds one active printer per process and routes device operations to it. init must run first,
 * since it creates the listener list and loads the stored serial into PrinterInfo. scan or scanD30
 * then reports nearby devices by name prefix, and connect or connectD30 builds the matching
 * Printer subclass and starts its Bluetooth connection. Connection events update PrinterInfo and
 * are fanned out to every registered ConnectStateListener. The remaining static methods forward
 * straight to the current printer, so they need a prior connect call.
 */
package com.project.aimotech.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.bluetooth.BluetoothKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrinterKit {
    public static final int UPDATE_RESULT_COMPLETE = 0;
    public static final int UPDATE_RESULT_DATA_ERROR = 1;
    public static final int UPDATE_REUSLT_MODEL_ERROR = 2;

    /**
     * Null until the first connect or connectD30, so every forwarding method except getModelName
     * assumes one of those has run.
     */
    private static Printer mPrinter;
    private static List<ConnectStateListener> mConnectStateListeners;

    public static void init(Context context) {
        BluetoothKit.init(context);
        mConnectStateListeners = new ArrayList<>();
        // Reads the stored serial through the context LibraryKit returns, not the argument, and
        // falls back to M002 when nothing was saved.
        PrinterInfo.serial = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE).getString("selectedPrinterSN", "M002");
    }

    public static void scan(PrinterKit.OnPrinterFoundListener listener) {
        BluetoothKit.scan((device, rssi) -> {
            // Names shorter than three characters would make substring(0, 3) throw, and unnamed
            // devices cannot be classified, so both are skipped.
            if (device.getName() == null || device.getName().length() < 3) {
                return;
            }

            String header = device.getName().substring(0, 3);
            // Only these three-character prefixes are reported. A device named D68-A1B2 yields the
            // header D68 and is passed on, while D30 devices are left to scanD30.
            switch (header) {
                case "D68":
                case "YCN":
                case "BWM":
                case "M8-":
                case "D80":
                case "M00":
                case "Q00":
                case "Q01":
                    PrinterDevice printer = new PrinterDevice(device.getAddress(), device.getName(), rssi);
                    listener.onPrinterFound(printer);
                    break;
            }
        });
    }

    public static void connect(String name, String address) {
        // The checks run top to bottom and the first match wins. For example, Q017-xyz selects
        // M200Printer, and any name with no listed prefix, such as D68 or M003, falls through to
        // M3Printer.
        if (name.startsWith("M002") || name.startsWith("Q002")) {
            mPrinter = new M110Printer();
        } else if (name.startsWith("M006") || name.startsWith("Q006") || name.startsWith("Q017")) {
            mPrinter = new M200Printer();
        } else if (name.startsWith("Q009")) {
            mPrinter = new M120Printer();
        } else if (name.startsWith("YCN-M210")) {
            mPrinter = new M210Printer();
        } else {
            mPrinter = new M3Printer();
        }

        mPrinter.connect(address, new BluetoothKit.ConnectStateListener() {
            @Override
            public void onConnected(String name, String address) {
                // Records the connection with the model code of the printer held in mPrinter
                // before notifying listeners, so listeners can read the updated PrinterInfo.
                PrinterInfo.connected(name, address, mPrinter.getModel());
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onConnected();
                }
            }

            @Override
            public void onDisconnected() {
                PrinterInfo.disconnected();
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onDisconnected();
                }
            }

            // Unlike a disconnect, a failed attempt leaves PrinterInfo unchanged and only notifies
            // listeners.
            @Override
            public void onConnectionFailed() {
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onConnectFailed();
                }
            }
        });
    }

    /**
     * Uses the same filtering as scan but accepts only names beginning with D30.
     */
    public static void scanD30(OnPrinterFoundListener listener) {
        BluetoothKit.scan((device, rssi) -> {
            if (device.getName() == null || device.getName().length() < 3) {
                return;
            }

            String header = device.getName().substring(0, 3);
            switch (header) {
                case "D30":
                    PrinterDevice printer = new PrinterDevice(device.getAddress(), device.getName(), rssi);
                    listener.onPrinterFound(printer);
                    break;
            }
        });
    }

    public static void connectD30(String address) {
        // Always builds a D30Printer whatever the device name is; the callbacks mirror those in
        // connect.
        mPrinter = new D30Printer();
        mPrinter.connect(address, new BluetoothKit.ConnectStateListener() {
            @Override
            public void onConnected(String name, String address) {
                PrinterInfo.connected(name, address, mPrinter.getModel());
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onConnected();
                }
            }

            @Override
            public void onDisconnected() {
                PrinterInfo.disconnected();
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onDisconnected();
                }
            }

            @Override
            public void onConnectionFailed() {
                for (ConnectStateListener c : mConnectStateListeners) {
                    c.onConnectFailed();
                }
            }
        });
    }

    /**
     * This and the following forwarders dereference mPrinter directly, so each one requires a
     * prior connect or connectD30.
     */
    public static void setAutoPower(int minutes) {
        mPrinter.setAutoPower(minutes);
    }

    public static void getAutoPower(Printer.IntegerCallBack callBack) {
        mPrinter.getAutoPower(callBack);
    }

    public static void getVersion() {
        mPrinter.getVersion();
    }

    public static void getSerial(Printer.StringCallBack callBack) {
        mPrinter.getSerial(callBack);
    }

    public static void setConcentration(int concentration) {
        mPrinter.setConcentration(concentration);
    }

    /**
     * Queries the battery level; the value is delivered through callBack.
     */
    public static void getBatter(Printer.IntegerCallBack callBack) {
        mPrinter.getBattery(callBack);
    }

    public static void setPaperType(int paperType) {
        mPrinter.setPaperType(paperType);
    }


    public static void update(File updateFile, UpdateListener updateListener) {
        mPrinter.update(updateFile, updateListener);
    }

    public static void cancelUpdate() {
        mPrinter.cancelUpdate();
    }

    public static int getPrinterResourceId() {
        return mPrinter.getPrintResourceId();
    }

    public static void disconnect() {
        mPrinter.disconnect();
    }

    public static void printBitmap(Bitmap bitmap, int copies) {
        mPrinter.printBitmap(bitmap, copies);
    }

    public static void setPrintResultListener(Printer.PrintResultListener printResultListener) {
        mPrinter.setPrintResultListener(printResultListener);
    }

    /**
     * Stored statically on Printer, so it can be set before connecting and stays in effect when
     * the printer changes.
     */
    public static void setPrinterStateListener(Printer.PrinterStateChangeListener listener) {
        Printer.setPrinterStateChangeListener(listener);
    }

    public static void setPrintDirection(int direction) {
        mPrinter.setPrintDirection(direction);
    }

    public static void cancelScan() {
        BluetoothKit.cancelScan();
    }

    /**
     * Rounds to the nearest dot at 8 dots per mm. For example, 1.07 mm gives 8.56, which rounds to
     * 9, whereas Printer.mm2dot would truncate the same input to 8.
     */
    public static int mm2dot(float mm) {
        return Math.round(mm * 8);
    }

    public static float dot2mm(int dot) {
        // The inverse at 8 dots per mm: 100 dots is 12.5 mm.
        return dot / 8.0f;
    }

    public static void addConnectStateListener(ConnectStateListener listener) {
        // Requires init to have created the list; a listener added twice is notified twice.
        mConnectStateListeners.add(listener);
    }

    public static void removeConnectStateListener(ConnectStateListener listener) {
        // Removes one occurrence, matched with equals.
        mConnectStateListeners.remove(listener);
    }

    public static String getModelName() {

        // The one forwarder that tolerates a missing printer, returning null before any connect.
        return mPrinter == null ? null : mPrinter.getModelName();
    }


    public interface ConnectStateListener {
        void onConnected();

        void onDisconnected();

        void onConnectFailed();
    }

    public interface UpdateListener {
        void onUpdateResult(int result);
    }

    public interface OnPrinterFoundListener {
        void onPrinterFound(PrinterDevice printer);
    }
}
