/*
 * Drives the M210 through the com.printf manager classes. connect stores the mac and listener in
 * static fields, registers one connection callback per process, then asks the manager to pair.
 * That callback updates PrinterInfo, reports to the stored listener, uploads user info and reads
 * the paper state. printBitmap builds a TSPL label from the rotated bitmap and reports the print
 * result to the listener set by setPrintResultListener. Speed, concentration, battery, auto power,
 * serial and firmware update calls do nothing.
 */
package com.project.aimotech.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.util.Log;

import com.printf.manager.BluetoothManager;
import com.printf.manager.PrintfInfoManager;
import com.printf.manager.PrintfTSPLManager;
import com.printf.model.TSPLPrinterModel;
import com.printf.model.TSPLSmallBitmapModel;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.bluetooth.BluetoothKit;

import java.io.File;

public class M210Printer extends Printer {

    private PrintResultListener mPrintResultListener;
    private int mDirection;
    /**
     * Static so the callback is added only once however many instances call connect; the callback
     * reads mMac and mConnectStateListener when it fires, so it reports to whatever the latest
     * connect call stored.
     */
    private static boolean mConnectCallbackAdded;
    private static String mMac;
    private static BluetoothKit.ConnectStateListener mConnectStateListener;

    @Override
    void connect(String mac, BluetoothKit.ConnectStateListener listener) {
        mMac = mac;
        mConnectStateListener = listener;
        if (!mConnectCallbackAdded) {
        mConnectCallbackAdded = true;
        BluetoothManager.getInstance(LibraryKit.getContext()).addConnectResultCallBack(new BluetoothManager.ConnectResultCallBack() {
            @Override
            public void success(BluetoothDevice bluetoothDevice) {
                PrinterInfo.connected(bluetoothDevice.getName(), mMac, MODEL_YCN_M210);
                PrinterInfo.serial = bluetoothDevice.getName();
                mConnectStateListener.onConnected(bluetoothDevice.getName(), mMac);
                new UserApi().uploadUserInfo(new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    } @Override
                    public void onFailed(int i) {
                    } @Override
                    public void onException(Throwable throwable) {
                    }
                });
                PrintfInfoManager printfInfoManager = PrintfInfoManager.getInstance(LibraryKit.getContext());
                printfInfoManager.beginGetPrinterInfoAsync(new PrintfInfoManager.GetAllPrinterInfoCallBack() {
                    @Override
                    public void getSuccess() {

                    }

                    @Override
                    public void getComplete() {
                        com.printf.model.PrinterInfo printerInfo = printfInfoManager.getPrinterInfo();
                        // A missing-paper state clears PrinterInfo.hasPaper; any other state sets
                        // it.
                        if ( printerInfo.getPaperState() == com.printf.model.PrinterInfo.PaperState.MISSING_PAPER_STATE)
                            PrinterInfo.hasPaper = false;
                         else
                            PrinterInfo.hasPaper = true;
                    }

                    @Override
                    public void getError(int i) {

                    }
                });
            }

            @Override
            public void close(BluetoothDevice bluetoothDevice) {
                PrinterInfo.disconnected();
                mConnectStateListener.onDisconnected();

            }

            @Override
            public void fail(BluetoothDevice bluetoothDevice) {
                mConnectStateListener.onConnectionFailed();
            }
        });
        }
        // Pairing runs on every call, also after an earlier call registered the callback; its
        // outcome arrives through success, close or fail.
        BluetoothManager.getInstance(LibraryKit.getContext()).pairBluetooth(mac);
    }

    @Override
    void disconnect() {
        BluetoothManager.getInstance(LibraryKit.getContext()).close();
    }

    @Override
    void setPaperType(int paperType) {
        switch (paperType) {
            // Type 0 switches to continuous paper and every other value to gap paper; the async
            // result is ignored.
            case 0:PrintfInfoManager.getInstance(LibraryKit.getContext()).changePaperToContinuityPaperAsync(i -> {

            });break;
            default:
                PrintfInfoManager.getInstance(LibraryKit.getContext()).changePaperToGAPPaperAsync(i -> {

                });

        }
    }

    @Override
    void printBitmap(Bitmap bitmap, int amount) {
        // Rotation by mDirection happens before the sizes are read, so label width and height
        // follow the rotated bitmap.
        bitmap = BitmapUtil.rotateBitmap(bitmap, mDirection);
        TSPLPrinterModel tspModel = new TSPLPrinterModel();
        // Label and bitmap sizes are the pixel dimensions divided by 8 with truncation, e.g. a
        // 384x240 bitmap gives width 48 and height 30.
        tspModel.setLabelH(bitmap.getHeight() / 8);
        tspModel.setLabelW(bitmap.getWidth() / 8);
        tspModel.setPrintfDirection(TSPLPrinterModel.DirectionAngle.ZERO_ANGLE);
        tspModel.setPrintfNumber(amount);
        TSPLSmallBitmapModel model = new TSPLSmallBitmapModel();
        model.setBitmapH(bitmap.getHeight() / 8);
        model.setBitmap(bitmap);
        model.setBitmapW(bitmap.getWidth() / 8);
        model.setY(0);
        model.setX(0);
        tspModel.addPrintfModel(model);
        // Result code 1 counts as success and any other code as an error; mPrintResultListener
        // must be set beforehand, as it is called without a null check.
        PrintfTSPLManager.getInstance(LibraryKit.getContext()).printfLabelAsync(tspModel, i -> {
            Log.i("M210Test","result:"+i);
            if (i==1) {
                mPrintResultListener.onComplete();
            }
            else
            {
                mPrintResultListener.onError();
            }

        });

    }

    @Override
    void setPrintDirection(int direction) {
        this.mDirection = direction;
    }

    @Override
    void setPrintResultListener(PrintResultListener listener) {
        this.mPrintResultListener = listener;
    }

    @Override
    int getPrintResourceId() {
        return R.mipmap.printer_icon_m210;
    }

    @Override
    int getModel() {
        return MODEL_YCN_M210;
    }

    @Override
    String getModelName() {
        return "M210";
    }

    /**
     * Speed and concentration values are accepted and dropped for this model.
     */
    @Override
    void setSpeed(int speed) {

    }

    @Override
    void setConcentration(int concentration) {
    }

    @Override
    void update(File file, PrinterKit.UpdateListener listener) {

    }

    @Override
    void getAutoPower(Printer.IntegerCallBack back) {
    }

    @Override
    void getBattery(Printer.IntegerCallBack back) {

    }

    @Override
    void setAutoPower(int minute) {

    }

    @Override
    void getSerial(StringCallBack back) {

    }

    @Override
    void cancelUpdate() {

    }
}
