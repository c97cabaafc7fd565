package standin.printer;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the label printer itself (a device, not code of this project). It speaks the byte
 * protocol of the M110/M200/M120/D30 family over two streams (what the host reads and what it
 * writes): state queries (paper, cover, battery, version, serial, auto power off), settings,
 * ESC @ / GS v 0 raster images (alone or in a copies wrapper 1F 11 21 n ... 1F 11 22) and firmware
 * update (size, data, CRC32 reply, commit; a committed image's first three bytes are the version it
 * then reports). Each label it prints is written as a PNG (black dots on white), one per copy, into
 * the folder given to the constructor. The state fields are settable for the start and tests.
 */
public class StandinPrinter {

    private final File outFolder;
    private final List<File> printed = new ArrayList<>();

    private volatile boolean coverOpen;
    private volatile boolean paperOut;
    private volatile int battery = 80;
    private volatile int[] version = {1, 0, 0};
    private volatile String serial = "STANDIN00000001";
    private volatile int autoPowerMinutes = 12;
    private volatile int density;
    private volatile byte[] installedFirmware;

    private byte[] receivedFirmware;
    private int copies = 1;
    private boolean inCopies;
    private boolean printedInCopies;

    private OutputStream toHost;
    private ExecutorService replies;

    public StandinPrinter(File outFolder) {
        this.outFolder = outFolder;
        outFolder.mkdirs();
    }

    /** Serves one connection on its own threads; a connection still open is closed first. */
    public synchronized void connect(InputStream fromHost, OutputStream toHost) {
        disconnect();
        this.toHost = toHost;
        ExecutorService replies = Executors.newSingleThreadExecutor(r -> daemon(r, "StandinPrinter-replies"));
        this.replies = replies;
        daemon(() -> serve(fromHost, toHost, replies), "StandinPrinter").start();
    }

    /** Ends the current connection as a printer switched off would. */
    public synchronized void disconnect() {
        if (replies != null) {
            OutputStream out = toHost;
            replies.execute(() -> close(out));
            replies.shutdown();
            replies = null;
            toHost = null;
        }
    }

    public synchronized boolean isConnected() {
        return replies != null;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    private void serve(InputStream fromHost, OutputStream out, ExecutorService replies) {
        DataInputStream in = new DataInputStream(fromHost);
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b == 0x1F) {
                    if (in.readUnsignedByte() == 0x11) {
                        command(in.readUnsignedByte(), in, replies);
                    }
                } else if (b == 0x1B) {
                    int c = in.readUnsignedByte();
                    if (c == 0x40) {
                        inCopies = false;
                        copies = 1;
                    } else if (c == 0x4E && in.readUnsignedByte() == 0x07) {
                        autoPowerMinutes = in.readUnsignedByte();
                    }
                } else if (b == 0x1D) {
                    if (in.readUnsignedByte() == 0x76 && in.readUnsignedByte() == 0x30) {
                        in.readUnsignedByte(); // mode
                        image(in, replies);
                    }
                }
            }
        } catch (IOException ignored) {
            // the host closed the connection
        }
        synchronized (this) {
            if (this.replies == replies) {
                disconnect();
            }
        }
    }

    private void command(int code, DataInputStream in, ExecutorService replies) throws IOException {
        switch (code) {
            case 0x02:
                density = in.readUnsignedByte();
                break;
            case 0x07:
                int[] v = version;
                reply(replies, 0x1A, 0x07, v[0], v[1], v[2]);
                break;
            case 0x08:
                int level = battery;
                reply(replies, 0x1A, 0x04, level <= 3 ? 0xA3 : level <= 5 ? 0xA2 : level <= 10 ? 0xA1 : level);
                break;
            case 0x09:
                byte[] sn = new byte[17];
                sn[0] = 0x1A;
                sn[1] = 0x08;
                byte[] text = serial.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
                System.arraycopy(text, 0, sn, 2, Math.min(15, text.length));
                reply(replies, sn);
                break;
            case 0x0E:
                reply(replies, 0x1A, 0x09, autoPowerMinutes);
                break;
            case 0x11:
                reply(replies, 0x1A, 0x06, paperOut ? 0x88 : 0x89);
                break;
            case 0x12:
                reply(replies, 0x1A, 0x05, coverOpen ? 0x99 : 0x98);
                break;
            case 0x14:
                int size = in.readUnsignedByte() | in.readUnsignedByte() << 8
                        | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 24;
                byte[] data = new byte[size];
                in.readFully(data);
                receivedFirmware = data;
                CRC32 crc = new CRC32();
                crc.update(data);
                long value = crc.getValue();
                reply(replies, 0x1A, 0x0A, (int) value & 0xFF, (int) (value >> 8) & 0xFF,
                        (int) (value >> 16) & 0xFF, (int) (value >> 24) & 0xFF);
                break;
            case 0x15:
                installedFirmware = receivedFirmware;
                receivedFirmware = null;
                // the image starts with its version: major, minor, patch
                if (installedFirmware != null && installedFirmware.length >= 3) {
                    version = new int[]{installedFirmware[0] & 0xFF, installedFirmware[1] & 0xFF, installedFirmware[2] & 0xFF};
                }
                break;
            case 0x16:
                receivedFirmware = null;
                break;
            case 0x21:
                copies = in.readUnsignedByte();
                inCopies = true;
                printedInCopies = false;
                break;
            case 0x22:
                inCopies = false;
                if (printedInCopies) {
                    reply(replies, 0x1A, 0x0F, 0x0C);
                }
                printedInCopies = false;
                break;
            case 0x23: // speed
            case 0x24: // left margin
                in.readUnsignedByte();
                break;
            default:
                break;
        }
    }

    private void image(DataInputStream in, ExecutorService replies) throws IOException {
        int widthBytes = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        int height = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        byte[] rows = new byte[widthBytes * height];
        in.readFully(rows);
        if (coverOpen) {
            reply(replies, 0x1A, 0x05, 0x99);
            return;
        }
        if (paperOut) {
            reply(replies, 0x1A, 0x06, 0x88);
            return;
        }
        if (widthBytes > 0 && height > 0) {
            BufferedImage png = new BufferedImage(widthBytes * 8, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < widthBytes * 8; x++) {
                    boolean black = (rows[y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                    png.setRGB(x, y, black ? 0x000000 : 0xFFFFFF);
                }
            }
            // one label per copy
            for (int copy = 0; copy < (inCopies ? copies : 1); copy++) {
                synchronized (printed) {
                    File file = new File(outFolder, String.format("print-%03d.png", printed.size() + 1));
                    ImageIO.write(png, "png", file);
                    printed.add(file);
                }
            }
        }
        if (inCopies) {
            printedInCopies = true;
        } else {
            reply(replies, 0x1A, 0x0F, 0x0C);
        }
    }

    private void reply(ExecutorService replies, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        reply(replies, data);
    }

    /** Every reply is written by the connection's reply thread, one write each. */
    private void reply(ExecutorService replies, byte[] data) {
        OutputStream out;
        synchronized (this) {
            if (replies != this.replies) {
                return;
            }
            out = toHost;
        }
        replies.execute(() -> {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                disconnect();
            }
        });
    }

    /** Sends an unsolicited report, as the printer does when its state changes. */
    private void report(int... bytes) {
        ExecutorService current;
        synchronized (this) {
            current = replies;
        }
        if (current != null) {
            reply(current, bytes);
        }
    }

    private static void close(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    public void setCoverOpen(boolean open) {
        coverOpen = open;
        report(0x1A, 0x05, open ? 0x99 : 0x98);
    }

    public void setPaperOut(boolean out) {
        paperOut = out;
        report(0x1A, 0x06, out ? 0x88 : 0x89);
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public void setVersion(int major, int minor, int patch) {
        version = new int[]{major, minor, patch};
    }

    /** The serial number the printer reports: 15 ASCII characters (cut or zero-padded). */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getAutoPowerMinutes() {
        return autoPowerMinutes;
    }

    public int getDensity() {
        return density;
    }

    public byte[] getInstalledFirmware() {
        return installedFirmware;
    }

    /** The PNGs of the images printed so far, oldest first. */
    public List<File> getPrinted() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }
}
