/*
 * Draws each bitmap of the label onto a white canvas at 8 pixels per millimetre and writes it as
 * one job with at least one copy. The parked callback gets 1 or 0 from a later reply, or 0 when
 * the link closes or was not open.
 */
package com.printf.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.printf.model.TSPLPrinterModel;
import com.printf.model.TSPLSmallBitmapModel;

import standin.printer.SppLink;

/**
 * Stand-in for the Printf SDK's TSPL print manager (not served by any registry): only the members
 * the app calls. It lays the label's bitmaps out at 8 dots/mm, sends the label to the connected
 * printer as raster and reports 1 (printed) or 0 (failed) on the main thread.
 */
public class PrintfTSPLManager {

    private static PrintfTSPLManager sInstance;

    private final BluetoothManager bluetooth;
    private PrintfResultCallBack pending;

    public static synchronized PrintfTSPLManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrintfTSPLManager(BluetoothManager.getInstance(context));
        }
        return sInstance;
    }

    private PrintfTSPLManager(BluetoothManager bluetooth) {
        this.bluetooth = bluetooth;
        bluetooth.link.addListener(new SppLink.Listener() {
            @Override
            public void onReply(int code, int value) {
                if (code == 0x0F && value == 0x0C) {
                    finish(1);
                } else if ((code == 0x05 && value == 0x99) || (code == 0x06 && value == 0x88)) {
                    finish(0);
                }
            }

            @Override
            public void onClosed() {
                finish(0);
            }
        });
    }

    private void finish(int result) {
        PrintfResultCallBack callBack = pending;
        pending = null;
        if (callBack != null) callBack.printfResult(result);
    }

    public void printfLabelAsync(TSPLPrinterModel model, PrintfResultCallBack callBack) {
        if (!bluetooth.link.isOpen()) {
            callBack.printfResult(0);
            return;
        }
        Bitmap label = Bitmap.createBitmap(Math.max(1, model.getLabelW() * 8), Math.max(1, model.getLabelH() * 8),
                Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(label);
        for (TSPLSmallBitmapModel part : model.getPrintfModels()) {
            canvas.drawBitmap(part.getBitmap(), null, new RectF(part.getX() * 8, part.getY() * 8,
                    (part.getX() + part.getBitmapW()) * 8, (part.getY() + part.getBitmapH()) * 8), null);
        }
        pending = callBack;
        bluetooth.link.write(SppLink.printJob(label, Math.max(1, model.getPrintfNumber())));
    }

    public interface PrintfResultCallBack {
        void printfResult(int result);
    }
}
