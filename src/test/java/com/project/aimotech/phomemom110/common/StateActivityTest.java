package com.project.aimotech.phomemom110.common;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import standin.printer.StandinPrinter;

import static org.junit.Assert.assertTrue;

/** The printer alerts every screen shows (StateActivity), here on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StateActivityTest extends AppFixture {

    private StandinPrinter printer;

    @Before
    public void connectPrinter() throws Exception {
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
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.alert_msg_cover_open)) == null));
    }
}
