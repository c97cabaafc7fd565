/*
 * Tests PrinterKit directly against printers placed with PrinterHost. It covers scan filtering,
 * connecting and status, printing bitmaps and comparing the received dots, reading and setting
 * printer state, firmware update, and the M3 and M210 paths. setUp initialises the libraries,
 * resets PrinterInfo's connect and printing flags, and records connect events in events; print
 * outcomes go to results. until() idles the main looper and sleeps between checks, so callbacks
 * posted there and work that needs real time both get to run. tearDown disconnects if needed and
 * clears placed printers, so the next test starts with none.
 */
package com.project.aimotech.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import host.PrinterHost;
import standin.printer.StandinPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterKitTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Connect callbacks in arrival order: "connected", "disconnected" or "failed".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Print outcomes, plus the serial, battery and power answers in printerStateIsReadAndSet.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LibraryKit.init(app, null);
        PrinterKit.init(app);
        // These are static, so they are reset here rather than left from an earlier test.
        PrinterInfo.isConnect = false;
        PrinterInfo.isPrinting = false;
        PrinterKit.addConnectStateListener(new PrinterKit.ConnectStateListener() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onConnectFailed() {
                events.add("failed");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Disconnect only when connected, then wait for the flag to drop, so the next test does
        // not begin with a live link.
        if (PrinterInfo.isConnect) {
            PrinterKit.disconnect();
            until(() -> !PrinterInfo.isConnect);
        }
        PrinterKit.cancelScan();
        PrinterHost.clear();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms, roughly ten seconds, after which the final
        // assertTrue fails the test instead of hanging.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private StandinPrinter place(String name, String mac) throws Exception {
        // Every printer placed this way reports -50 as its signal.
        return PrinterHost.place(name, mac, -50, folder.newFolder());
    }

    private void connect(String name, String mac) throws Exception {
        PrinterKit.connect(name, mac);
        // Waits on the recorded event, not PrinterInfo.isConnect.
        until(() -> events.contains("connected"));
    }

    /**
     * Maps each print callback to one word in results, so the tests can count outcomes.
     */
    private Printer.PrintResultListener printListener() {
        return new Printer.PrintResultListener() {
            @Override
            public void onComplete() {
                results.add("complete");
            }

            @Override
            public void onError() {
                results.add("error");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onOverHeat() {
                results.add("overheat");
            }
        };
    }

    private static Bitmap label() {
        // A 200×80 white bitmap with two black rectangles, (8,8)-(100,40) and (120,50)-(190,72),
        // giving known dots near both edges.
        Bitmap label = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(label);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(8, 8, 100, 40, paint);
        canvas.drawRect(120, 50, 190, 72, paint);
        return label;
    }

    /** The PNG shows the label's black dots at dx, and white elsewhere. */
    private static void assertSameDots(Bitmap label, File png, int width, int dx) throws Exception {
        // The received image must have the given width and the label's height of 80.
        BufferedImage image = ImageIO.read(png);
        assertEquals(width, image.getWidth());
        assertEquals(label.getHeight(), image.getHeight());
        int black = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                // Printed means RGB all zero, with alpha ignored.
                boolean printed = (image.getRGB(x, y) & 0xFFFFFF) == 0;
                // Drawn means the column maps inside the label once shifted by dx and its red is
                // below 127; anything outside must be white. With width 384 and dx 184, x 192 maps
                // to label x 8, the first black column.
                boolean drawn = x >= dx && x - dx < label.getWidth() && Color.red(label.getPixel(x - dx, y)) < 127;
                assertEquals("dot " + x + "," + y, drawn, printed);
                if (printed) black++;
            }
        }
        // At least one black dot is required, so an all-white page cannot pass.
        assertTrue(black > 0);
    }

    @Test
    public void scanListsPrintersStrongestFirstAndScanD30OnlyD30() throws Exception {
        // Q1 is the strongest at -30, yet the test expects only the Q002 and M002 names from scan;
        // the D30 name is left out as well.
        PrinterHost.place("Q002A1B2", "00:00:00:00:00:01", -70, folder.newFolder());
        PrinterHost.place("M002C3D4", "00:00:00:00:00:02", -40, folder.newFolder());
        PrinterHost.place("Q1", "00:00:00:00:00:03", -30, folder.newFolder());
        PrinterHost.place("D30E5F6", "00:00:00:00:00:04", -60, folder.newFolder());
        List<PrinterDevice> found = new ArrayList<>();
        PrinterKit.scan(found::add);
        // Idling the main looper delivers the scan results before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The natural order of PrinterDevice is expected to put -40 before -70.
        Collections.sort(found);
        assertEquals(2, found.size());
        assertEquals("M002C3D4", found.get(0).getName());
        assertEquals("00:00:00:00:00:02", found.get(0).getMac());
        assertEquals("Q002A1B2", found.get(1).getName());
        assertEquals(-70, found.get(1).getRssi());

        List<PrinterDevice> d30 = new ArrayList<>();
        // scanD30 is expected to return only the D30 device.
        PrinterKit.scanD30(d30::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, d30.size());
        assertEquals("D30E5F6", d30.get(0).getName());
    }

    @Test
    public void connectAsksPaperAndCoverAndDisconnects() throws Exception {
        StandinPrinter printer = place("Q002A1B2", MAC);
        // Cover open and paper out are set before connecting, and the connect reads them back into
        // PrinterInfo.
        printer.setCoverOpen(true);
        printer.setPaperOut(true);
        connect("Q002A1B2", MAC);
        assertEquals("Q002A1B2", PrinterInfo.name);
        assertEquals(MAC, PrinterInfo.mac);
        // The model code and the name M110 are what this test expects for a Q002 device.
        assertEquals(5345281, PrinterInfo.model);
        assertEquals("M110", PrinterKit.getModelName());
        until(() -> !PrinterInfo.isCoverClosed && !PrinterInfo.hasPaper);

        PrinterKit.disconnect();
        until(() -> events.contains("disconnected"));
        assertFalse(PrinterInfo.isConnect);
    }

    @Test
    public void printedLabelReachesPrinterAndCoverOpenErrs() throws Exception {
        StandinPrinter printer = place("Q002A1B2", MAC);
        connect("Q002A1B2", MAC);
        PrinterInfo.isPrinting = true;
        PrinterKit.setPrintResultListener(printListener());
        Bitmap label = label();
        PrinterKit.printBitmap(label, 1);
        until(() -> results.contains("complete"));
        // One file per printed label; the 200-dot label must sit at x 184 to 383 of a 384-dot row.
        assertEquals(1, printer.getPrinted().size());
        // the M110 pads each row to 384 dots on the left
        assertSameDots(label, printer.getPrinted().get(0), 384, 384 - 200);

        // With the cover open the next print reports error, no page is added, and complete is
        // still counted once.
        printer.setCoverOpen(true);
        PrinterKit.printBitmap(label(), 1);
        until(() -> results.contains("error"));
        assertEquals(1, printer.getPrinted().size());
        assertEquals(1, Collections.frequency(results, "complete"));
    }

    @Test
    public void copiesOfOneLabelCompleteOnceOnM200() throws Exception {
        // A Q006 device, which the test treats as an M200.
        StandinPrinter printer = place("Q006A1B2", MAC);
        connect("Q006A1B2", MAC);
        PrinterInfo.isPrinting = true;
        PrinterKit.setPrintResultListener(printListener());
        Bitmap label = label();
        // Three copies give three pages, each 200 dots wide with no padding.
        PrinterKit.printBitmap(label, 3);
        until(() -> results.contains("complete"));
        assertEquals(3, printer.getPrinted().size());
        for (File copy : printer.getPrinted()) {
            assertSameDots(label, copy, 200, 0);
        }
        // A short wait and a second idle let any late duplicate callback arrive before results is
        // required to hold exactly one complete.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("complete"), results);
    }

    @Test
    public void printerStateIsReadAndSet() throws Exception {
        StandinPrinter printer = place("D30A1B2C", MAC);
        // Battery 64, version 1.2.3 and the serial are set before the connect so every query has a
        // known answer.
        printer.setBattery(64);
        printer.setVersion(1, 2, 3);
        printer.setSerial("D30SN0000000042");
        // asked at once on connect, as the D30 printer list does
        PrinterKit.addConnectStateListener(new PrinterKit.ConnectStateListener() {
            @Override
            public void onConnected() {
                // The serial is requested from inside onConnected.
                PrinterKit.getSerial(serial -> results.add("serial " + serial));
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectFailed() {
            }
        });
        // connectD30 takes only the mac.
        PrinterKit.connectD30(MAC);
        until(() -> results.contains("serial D30SN0000000042"));
        assertEquals("D30", PrinterKit.getModelName());

        // The battery arrives through the callback as 64.
        PrinterKit.getBatter(value -> results.add("battery " + value));
        until(() -> results.contains("battery 64"));
        // getVersion takes no callback; PrinterInfo.version becomes the dotted string.
        PrinterKit.getVersion();
        until(() -> "1.2.3".equals(PrinterInfo.version));
        // The 30 minutes are checked both through getAutoPower and on the placed printer itself.
        PrinterKit.setAutoPower(30);
        PrinterKit.getAutoPower(minutes -> results.add("power " + minutes));
        until(() -> results.contains("power 30"));
        assertEquals(30, printer.getAutoPowerMinutes());
    }

    @Test
    public void firmwareUpdateEndsWithResultZeroWhenCrcMatches() throws Exception {
        StandinPrinter printer = place("Q002A1B2", MAC);
        connect("Q002A1B2", MAC);
        byte[] firmware = new byte[4096];
        // A repeating byte pattern of i × 7 truncated to a byte, so any dropped or reordered byte
        // changes the installed copy.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        File zip = new File(folder.newFolder(), "firmware.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds M110.log with Printer and Version lines, and M110.bin with the
            // firmware bytes.
            out.putNextEntry(new ZipEntry("M110.log"));
            out.write("Printer=M110\nVersion=1.0.1\n".getBytes());
            out.putNextEntry(new ZipEntry("M110.bin"));
            out.write(firmware);
        }
        // Result 0 is what the test name calls a matching CRC.
        PrinterKit.update(zip, result -> results.add("update " + result));
        until(() -> results.contains("update 0"));
        // The installed bytes may land after the callback, so they are awaited separately before
        // being compared whole.
        until(() -> printer.getInstalledFirmware() != null);
        assertArrayEquals(firmware, printer.getInstalledFirmware());
    }

    @Test
    public void m3AndM210PrintThroughTheirSdks() throws Exception {
        // Each entry is name, mac and the expected model code written in decimal.
        String[][] printers = {{"D68-0A1B", "00:00:00:00:00:68", "1519617"}, {"YCN-M210-01", "00:00:00:00:02:10", "2379777"}};
        for (String[] p : printers) {
            StandinPrinter printer = place(p[0], p[1]);
            // Both lists are cleared per printer, so the first printer's "connected" or "complete"
            // cannot satisfy the second's waits.
            events.clear();
            results.clear();
            connect(p[0], p[1]);
            assertEquals(p[1], PrinterInfo.mac);
            assertEquals(Integer.parseInt(p[2]), PrinterInfo.model);
            PrinterKit.setPrintResultListener(printListener());
            Bitmap label = label();
            PrinterKit.printBitmap(label, 3);
            until(() -> results.contains("complete"));
            assertEquals(3, printer.getPrinted().size());
            // The third copy is compared, 200 dots wide with no offset.
            assertSameDots(label, printer.getPrinted().get(2), 200, 0);
            PrinterKit.disconnect();
            until(() -> events.contains("disconnected"));
        }
        // an M210 out of reach fails to connect
        PrinterKit.connect("YCN-M210-02", "00:00:00:00:02:11");
        // Nothing is placed under this mac, so the connect must end in "failed".
        until(() -> events.contains("failed"));
    }
}
