/*
 * Declares the operations a concrete printer supplies: package-private abstract methods for
 * connecting, printing, configuring and querying a device. Results come back through the nested
 * callback interfaces. One static state listener is shared by all instances, and the base class
 * supplies model code 0 and a millimetre-to-dot conversion at 8 dots per mm.
 */
package com.project.aimotech.printer;

import android.graphics.Bitmap;

import com.project.aimotech.bluetooth.BluetoothKit;

import java.io.File;

/**
 * 打印机接口类
 */
public abstract class Printer {
    /**
     * Identifiers a subclass can return from getModel; PrinterKit hands that value to PrinterInfo
     * when a connection succeeds.
     */
    public static final int MODEL_M110 = 0x519001;
    public static final int MODEL_M200 = 0x519002;
    public static final int MODEL_M206 = 0x519003;
    public static final int MODEL_D30 = 0x519004;
    public static final int MODEL_D68 = 0x173001;
    public static final int MODEL_YCN_M3 = 0x173002;
    public static final int MODEL_BWM_M3 = 0x173003;
    public static final int MODEL_M8 = 0x173004;
    public static final int MODEL_D80 = 0x173005;
    public static final int MODEL_YCN_M210 = 0x245001;


    /**
     * Static, so one listener serves every printer instance and stays set when PrinterKit swaps in
     * a new printer; the setter simply overwrites it.
     */
    protected static PrinterStateChangeListener mStateListener;

    // 获取打印机型号
    int getModel() {
        // This base value of 0 is what PrinterInfo.connected receives unless a subclass overrides
        // it.
        return 0;
    }

    public static void setPrinterStateChangeListener(PrinterStateChangeListener listener) {
        mStateListener = listener;
    }

    // 输出数据从mm单位集中转换到dot
    public int mm2dot(float mm) {
        // Truncates rather than rounds: 2.9 mm gives 23.2, which becomes 23 dots.
        return (int) (mm * 8);
    }

    /**
     * Package-private like the other abstract operations, so code outside this package reaches
     * them through PrinterKit's static wrappers.
     */
    abstract void printBitmap(Bitmap bitmap, int copies);

    abstract void setPrintDirection(int direction);

    // 打印机的打印速度
    abstract void setSpeed(int speed);

    abstract void connect(String address, BluetoothKit.ConnectStateListener connectStateListener);

    abstract void disconnect();

    abstract void setPrintResultListener(PrintResultListener listener);

    abstract void getAutoPower(IntegerCallBack callBack);

    abstract void setAutoPower(int minutes);

    void getVersion() {
    }

    abstract void update(File updateFile, PrinterKit.UpdateListener updateListener);

    abstract void cancelUpdate();

    abstract String getModelName();

    abstract int getPrintResourceId();

    abstract void getSerial(StringCallBack stringCallBack);

    abstract void setConcentration(int concentration);

    abstract void getBattery(IntegerCallBack callBack);

    abstract void setPaperType(int paperType);

    public interface PrintResultListener {
        void onComplete();

        void onError();

        void onCancel();

        void onOverHeat();
    }

    public interface IntegerCallBack {
        void onResult(int paras);
    }

    public interface StringCallBack {
        void onResult(String paras);
    }

    public interface PrinterStateChangeListener {
        void onOverheatStateChange(boolean b);

        void onPaperStateChange(boolean b);

        void onCoverStateChange(boolean b);

        void onLowBattery(int percent);

        void onGetVersion(String result);
    }

}
