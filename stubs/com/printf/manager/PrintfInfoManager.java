/*
 * Keeps one shared instance that listens on the Bluetooth link. A paper query writes a request and
 * parks its callback; the next 0x06 reply sets the paper state and calls success then complete,
 * and a closed link calls error with -1. Paper changes answer at once: 1 if the link was open,
 * else 0.
 */
package com.printf.manager;

import android.content.Context;

import com.printf.model.PrinterInfo;

import standin.printer.SppLink;

/**
 * Stand-in for the Printf SDK's printer-state manager (not served by any registry): only the
 * members the app calls. It asks the connected printer for its paper state and sets the paper type.
 */
public class PrintfInfoManager {

    private static PrintfInfoManager sInstance;

    private final BluetoothManager bluetooth;
    private final PrinterInfo printerInfo = new PrinterInfo();
    private GetAllPrinterInfoCallBack pending;

    public static synchronized PrintfInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrintfInfoManager(BluetoothManager.getInstance(context));
        }
        return sInstance;
    }

    private PrintfInfoManager(BluetoothManager bluetooth) {
        this.bluetooth = bluetooth;
        bluetooth.link.addListener(new SppLink.Listener() {
            @Override
            public void onReply(int code, int value) {
                if (code != 0x06) {
                    return;
                }
                printerInfo.setPaperState(value == 0x88
                        ? PrinterInfo.PaperState.MISSING_PAPER_STATE : PrinterInfo.PaperState.NORMAL_PAPER_STATE);
                GetAllPrinterInfoCallBack callBack = pending;
                pending = null;
                if (callBack != null) {
                    callBack.getSuccess();
                    callBack.getComplete();
                }
            }

            @Override
            public void onClosed() {
                GetAllPrinterInfoCallBack callBack = pending;
                pending = null;
                if (callBack != null) callBack.getError(-1);
            }
        });
    }

    public void beginGetPrinterInfoAsync(GetAllPrinterInfoCallBack callBack) {
        if (!bluetooth.link.isOpen()) {
            callBack.getError(-1);
            return;
        }
        pending = callBack;
        bluetooth.link.write(new byte[]{0x1F, 0x11, 0x11});
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void changePaperToContinuityPaperAsync(ChangePaperCallBack callBack) {
        changePaper((byte) 0x0B, callBack);
    }

    public void changePaperToGAPPaperAsync(ChangePaperCallBack callBack) {
        changePaper((byte) 0x0A, callBack);
    }

    private void changePaper(byte type, ChangePaperCallBack callBack) {
        boolean open = bluetooth.link.isOpen();
        bluetooth.link.write(new byte[]{0x1F, 0x11, type});
        callBack.onResult(open ? 1 : 0);
    }

    public interface GetAllPrinterInfoCallBack {
        void getSuccess();

        void getComplete();

        void getError(int code);
    }

    public interface ChangePaperCallBack {
        void onResult(int result);
    }
}
