/*
 * Calls go openPrinter, startJob, drawBitmap, then commitJobWithParam; commit sends the page and
 * holds it as the single pending job, which the next success or failure reply reports once and
 * clears.
 */
package com.dothantech.lpapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dothantech.printer.IDzPrinter;

import java.util.Set;

import standin.printer.SppLink;

/**
 * Stand-in for the Dothantech label printer SDK (not served by any registry): only the members the
 * app calls. It opens the bonded printer of the given name over Bluetooth (serial port), draws each
 * job into a bitmap at 8 dots/mm, sends it to the printer as raster and reports the printer's
 * answers through the Callback on the main thread.
 */
public class LPAPI {

    private final Callback callback;
    private final SppLink link = new SppLink();
    private final Handler main = new Handler(Looper.getMainLooper());
    private IDzPrinter.PrinterAddress address;
    private Bitmap job;
    private Object pendingJob;

    public static class Factory {
        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    private LPAPI(Callback callback) {
        this.callback = callback;
        link.addListener(new SppLink.Listener() {
            @Override
            public void onReply(int code, int value) {
                // Reply callbacks run on whatever thread SppLink calls from, unlike the Connected
                // notice, which is posted to the main thread.
                Object done = pendingJob;
                if (done == null) {
                    return;
                }
                if (code == 0x0F && value == 0x0C) {
                    pendingJob = null;
                    callback.onPrintProgress(address, done, IDzPrinter.PrintProgress.Success, null);
                } else if ((code == 0x05 && value == 0x99) || (code == 0x06 && value == 0x88)) {
                    pendingJob = null;
                    callback.onPrintProgress(address, done, IDzPrinter.PrintProgress.Failed, null);
                }
            }

            @Override
            public void onClosed() {
                callback.onStateChange(address, IDzPrinter.PrinterState.Disconnected);
            }
        });
    }

    public boolean isPrinterOpened() {
        return link.isOpen();
    }

    /** Opens the bonded printer named name; false when there is none or it does not answer. */
    public boolean openPrinter(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || name == null) {
            return false;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null) {
            return false;
        }
        for (BluetoothDevice device : bonded) {
            if (name.equals(device.getName())) {
                if (!link.open(device)) {
                    return false;
                }
                address = new IDzPrinter.PrinterAddress(name, device.getAddress());
                main.post(() -> callback.onStateChange(address, IDzPrinter.PrinterState.Connected));
                return true;
            }
        }
        return false;
    }

    public void closePrinter() {
        link.close();
    }

    /** width and height in mm. */
    public boolean startJob(double width, double height, int orientation) {
        // The orientation argument is ignored; only PRINT_DIRECTION at commit rotates the page. At
        // 8 dots/mm, a 50 x 30 mm label gives 400 x 240 dots.
        job = Bitmap.createBitmap(Math.max(1, dots(width)), Math.max(1, dots(height)), Bitmap.Config.ARGB_8888);
        job.eraseColor(Color.WHITE);
        return true;
    }

    /** Position and size in mm; the bitmap is scaled into that box. */
    public boolean drawBitmap(Bitmap bitmap, double x, double y, double width, double height) {
        if (job == null) {
            return false;
        }
        new Canvas(job).drawBitmap(bitmap, null,
                new RectF(dots(x), dots(y), dots(x + width), dots(y + height)), null);
        return true;
    }

    public boolean commitJobWithParam(Bundle param) {
        if (job == null || !link.isOpen()) {
            return false;
        }
        Bitmap page = job;
        int direction = param == null ? 0 : param.getInt("PRINT_DIRECTION", 0);
        if (direction % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(direction);
            page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
        }
        int copies = param == null ? 1 : Math.max(1, param.getInt("PRINT_COPIES", 1));
        pendingJob = page;
        job = null;
        link.write(SppLink.printJob(page, copies));
        return true;
    }

    private static int dots(double mm) {
        return (int) Math.round(mm * 8);
    }

    public interface Callback {
        void onStateChange(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterState printerState);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterInfo printerInfo);

        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o);

        void onPrintProgress(IDzPrinter.PrinterAddress printerAddress, Object o, IDzPrinter.PrintProgress printProgress, Object progressObject);
    }
}
