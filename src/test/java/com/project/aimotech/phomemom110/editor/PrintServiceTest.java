package com.project.aimotech.phomemom110.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.editor.EditorFixture;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.printer.PrinterKit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.PrinterHost;
import standin.printer.StandinPrinter;

/**
 * Printing a serial-number label of several pages and copies on the stand-in printer, collated
 * (1,2,3;1,2,3) as the print settings' auto paging asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintServiceTest {
    private static final String MAC = "00:11:22:33:44:66";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void tearDown() throws Exception {
        PrinterKit.disconnect();
        until(() -> !PrinterInfo.isConnect);
        PrinterHost.clear();
    }

    @Test
    public void collatedCopiesOfEveryPageReachThePrinter() throws Exception {
        EditorFixture f = new EditorFixture();
        Application app = RuntimeEnvironment.getApplication();
        PrinterKit.init(app);
        StandinPrinter printer = PrinterHost.place("Q002A1B2", MAC, -50, folder.newFolder());
        PrinterKit.connect("Q002A1B2", MAC);
        until(() -> PrinterInfo.isConnect);

        IProgress serial = (IProgress) f.editor.addText("No.001").getView();
        assertTrue(f.editor.setProgressMode(serial));
        f.editor.clearSelected(null);
        f.idle();
        boolean[] complete = {false};
        PrintService service = new PrintService(f.editor);
        service.setAutoPage(true);
        service.setPrintCount(2);
        service.setPrintPage(3);
        service.setPrintStateListener(new PrintService.PrintStateListener() {
            @Override
            public void onComplete() {
                complete[0] = true;
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });
        service.print();
        until(() -> complete[0]);

        List<File> pages = printer.getPrinted();
        assertEquals(6, pages.size());
        byte[][] png = new byte[6][];
        for (int i = 0; i < 6; i++) {
            png[i] = Files.readAllBytes(pages.get(i).toPath());
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(java.util.Arrays.equals(png[i], png[i + 3]));
        }
        assertNotEquals(new String(png[0], "ISO-8859-1"), new String(png[1], "ISO-8859-1"));
        assertNotEquals(new String(png[1], "ISO-8859-1"), new String(png[2], "ISO-8859-1"));
        assertEquals("No.003", serial.getContent());
    }
}
