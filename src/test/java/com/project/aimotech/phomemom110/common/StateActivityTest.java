/*
 * Checks the printer alerts and firmware-update dialogs shown over the main screen while a
 * StandinPrinter is connected. connectPrinter places the printer, opens the main screen and
 * connects, waiting until PrinterInfo.isConnect holds; each test then changes the printer's cover,
 * paper or version, or the firmware the backend offers. AppHost.until polls a condition and
 * returns whether it came true, so each assertTrue around it fails when an alert never appears or
 * never goes away. The forced-update test resets the backend's offer in a finally block, so a
 * failed assertion leaves no offer behind.
 */
package com.project.aimotech.phomemom110.common;

import android.content.Intent;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.MainActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import standin.printer.StandinPrinter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The printer alerts every screen shows (StateActivity), here on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StateActivityTest extends AppFixture {

    private StandinPrinter printer;

    @Before
    public void connectPrinter() throws Exception {
        // The printer is placed before connecting, so the name and address passed to connect refer
        // to it.
        printer = placePrinter();
        openMain();
        PrinterKit.connect(PRINTER, PRINTER_MAC);
        assertTrue(AppHost.until(() -> PrinterInfo.isConnect));
    }

    @Test
    public void openingTheCoverShowsTheCoverAlert() {
        printer.setCoverOpen(true);
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.alert_msg_cover_open)) != null));
        printer.setCoverOpen(false);
        // Closing the cover again must remove the alert, so the wait is for findText to return
        // null.
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.alert_msg_cover_open)) == null));
    }

    @Test
    public void takingThePaperOutShowsThePaperAlert() {
        // the printer answered "paper present" on connect
        assertTrue(AppHost.until(() -> PrinterInfo.isPaperInit));
        // The paper-out change is made only after the first paper state has been reported.
        printer.setPaperOut(true);
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.alert_msg_out_of_paper)) != null));
    }

    @Test
    public void aForcedUpdateIsAdoptedAndNotOfferedAgain() {
        // The printer reports 1.0.3 and the backend offers 1.2.0 as a forced update.
        printer.setVersion(1, 0, 3);
        backend.offerFirmware("M110", "1.2.0", true);
        try {
            AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
            assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.tip_firmware_update_msg)) != null));
            // Even the negative button on a forced prompt leads to the updated message.
            assertTrue(AppHost.tap("btn_negative"));
            assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.tip_updated_msg)) != null));
            assertTrue(AppHost.tap("btn_negative"));
            // the printer starts again with its new firmware; on the next connect the app asks it
            PrinterKit.disconnect();
            assertTrue(AppHost.until(() -> !PrinterInfo.isConnect));
            PrinterKit.connect(PRINTER, PRINTER_MAC);
            assertTrue(AppHost.until(() -> PrinterInfo.isConnect));
            AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
            // After reconnecting, the version read from the printer must be the offered 1.2.0.
            assertTrue(AppHost.until(() -> "1.2.0".equals(PrinterInfo.version)));
            AppHost.settle();
            // With the printer now at the offered version, the update prompt must not come back.
            assertNull(AppHost.findText(str(R.string.tip_firmware_update_msg)));
        } finally {
            // A null version clears the offer even when an assertion above has failed.
            backend.offerFirmware("M110", null, false);
        }
    }

    @Test
    public void aNewerFirmwareIsDownloadedCheckedAndInstalled() {
        // Printer at 1.0.0, backend offering 1.2.0 as an optional update.
        printer.setVersion(1, 0, 0);
        backend.offerFirmware("M110", "1.2.0", false);
        // the version is checked when a screen comes to the front
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.tip_firmware_update_msg)) != null));
        // The positive button starts the download, so the updating message appears first and the
        // updated one after it.
        assertTrue(AppHost.tap("btn_positive"));
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.tip_updateing_msg)) != null));
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.tip_updated_msg)) != null));
        // The printer must have received a firmware image, and no failure message may be showing.
        assertNotNull(printer.getInstalledFirmware());
        assertNull(AppHost.findText(str(R.string.tip_update_failed)));
    }
}
