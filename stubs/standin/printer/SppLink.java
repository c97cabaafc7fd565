package standin.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the printer SDK stand-ins (com.dothantech, com.printf): their Bluetooth side. It opens a
 * serial-port (RFCOMM) socket to the printer through the platform, writes raster jobs in the
 * printer's ESC @ / GS v 0 format and hands the printer's replies ({@code 1A code value}) to its
 * listeners on the main thread.
 */
public class SppLink {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private ExecutorService writer;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Connects (blocking); on success starts reading the printer's replies. */
    public synchronized boolean open(BluetoothDevice device) {
        close();
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            InputStream in = s.getInputStream();
            out = s.getOutputStream();
            socket = s;
            writer = Executors.newSingleThreadExecutor(r -> daemon(r, "SppLink-writer"));
            daemon(() -> read(s, in), "SppLink-reader").start();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public boolean isOpen() {
        return socket != null;
    }

    public synchronized void close() {
        BluetoothSocket s = socket;
        if (s == null) {
            return;
        }
        socket = null;
        OutputStream o = out;
        writer.execute(() -> {
            try {
                o.close();
                s.getInputStream().close();
                s.close();
            } catch (IOException ignored) {
            }
        });
        writer.shutdown();
        main.post(() -> {
            for (Listener l : listeners) l.onClosed();
        });
    }

    public synchronized void write(byte[] data) {
        if (socket == null) {
            return;
        }
        OutputStream o = out;
        writer.execute(() -> {
            try {
                o.write(data);
                o.flush();
            } catch (IOException e) {
                close();
            }
        });
    }

    private void read(BluetoothSocket s, InputStream in) {
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0x1A) {
                    continue;
                }
                int code = in.read();
                int value = in.read();
                if (code < 0 || value < 0) {
                    break;
                }
                // replies longer than one value byte: version, serial, CRC
                int extra = code == 0x07 ? 2 : code == 0x08 ? 14 : code == 0x0A ? 3 : 0;
                for (int i = 0; i < extra; i++) in.read();
                main.post(() -> {
                    for (Listener l : listeners) l.onReply(code, value);
                });
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (socket == s) {
                close();
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /** One print job: the image as 1-bit raster (dark opaque pixels black), copies times. */
    public static byte[] printJob(Bitmap bitmap, int copies) {
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        job.write(0x1B);
        job.write(0x40);
        if (copies > 1) {
            job.write(0x1F);
            job.write(0x11);
            job.write(0x21);
            job.write(copies);
        }
        job.write(0x1D);
        job.write(0x76);
        job.write(0x30);
        job.write(0x00);
        job.write(widthBytes & 0xFF);
        job.write(widthBytes >> 8);
        job.write(height & 0xFF);
        job.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int x = xb * 8 + i;
                    if (x < bitmap.getWidth()) {
                        int c = bitmap.getPixel(x, y);
                        int luma = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                        if (Color.alpha(c) >= 128 && luma < 128) bits |= 0x80 >> i;
                    }
                }
                job.write(bits);
            }
        }
        if (copies > 1) {
            job.write(0x1F);
            job.write(0x11);
            job.write(0x22);
        }
        return job.toByteArray();
    }

    public interface Listener {
        void onReply(int code, int value);

        void onClosed();
    }
}
