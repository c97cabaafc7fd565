/*
 * Exercises the printer list screen against a printer placed with PrinterHost. The list is opened
 * either from the home toolbar or from settings, and the tests cover connecting, the
 * connected-printer header, reopening the list, an M210 record and a failed connect. Before each
 * test the printer is placed, fine location is granted, the user is signed in and main is open.
 * listFound then waits until the scan shows PRINTER. The assertions read PrinterInfo's static
 * isConnect, mac and version.
 */
package com.project.aimotech.phomemom110.setting;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import app.AppHost;
import host.PrinterHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterListActivityTest extends AppFixture {

    private Activity main;

    @Before
    public void connectable() throws Exception {
        placePrinter();
        // Fine location is granted up front, as Android asks for it around Bluetooth scans, so the
        // list is not held at a runtime permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        main = openMain();
    }

    private Activity listFound(Activity from) {
        Activity list = AppHost.follow(from);
        assertTrue(list instanceof PrinterListActivity);
        // The scan is asynchronous; until polls for the printer name to appear among the shown
        // views.
        assertTrue(AppHost.until(() -> AppHost.findText(PRINTER) != null));
        return list;
    }

    @Test
    public void fromTheHomeToolbarItConnectsAndCloses() {
        assertTrue(AppHost.tap("iv_connect_state"));
        Activity list = listFound(main);
        assertTrue(AppHost.tapText(PRINTER));
        // Opened from the home toolbar, the list closes itself once the connect succeeds.
        assertTrue(AppHost.until(list::isFinishing));
        assertTrue(PrinterInfo.isConnect);
        assertEquals(PRINTER_MAC, PrinterInfo.mac);
        // The toolbar icon's selected state reflects the connection.
        assertTrue(main.findViewById(R.id.iv_connect_state).isSelected());
    }

    @Test
    public void fromSettingsItStaysAndShowsTheConnectedPrinter() {
        assertTrue(AppHost.tap("rb_setting"));
        assertTrue(AppHost.tapText(str(R.string.printer)));
        Activity list = listFound(main);
        assertTrue(AppHost.tapText(PRINTER));
        assertTrue(AppHost.until(() -> PrinterInfo.isConnect));
        // Opened from settings, the list stays open and moves the printer into the connected
        // header instead.
        assertFalse(list.isFinishing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.cl_connected_printer).getVisibility());
        assertEquals(PRINTER, ((TextView) list.findViewById(R.id.tv_printer)).getText().toString());
        assertTrue(AppHost.findText(str(R.string.connected)) != null);
    }

    @Test
    public void reopenedItListsTheConnectedPrinterOnlyAsConnected() throws Exception {
        // A second printer at -60 gives the reopened list something besides the connected one to
        // show.
        PrinterHost.place("Q002_6B28", "DC:0D:30:6B:28:01", -60, folder.newFolder());
        assertTrue(AppHost.tap("rb_setting"));
        assertTrue(AppHost.tapText(str(R.string.printer)));
        Activity list = listFound(main);
        assertTrue(AppHost.tapText(PRINTER));
        assertTrue(AppHost.until(() -> PrinterInfo.isConnect));
        list.onBackPressed();
        AppHost.settle();
        assertTrue(AppHost.tapText(str(R.string.printer)));
        list = AppHost.follow(main);
        assertTrue(AppHost.until(() -> AppHost.findText("Q002_6B28") != null));
        // Only Q002_6B28 is listed: the connected printer appears in the header alone, not as a
        // row.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_printer_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.cl_connected_printer).getVisibility());
    }

    @Test
    public void anM210ConnectIsRecordedWithItsOwnSerial() throws Exception {
        String m210 = "YCN-M210-01";
        String m210Mac = "DC:0D:30:02:10:01";
        // The M210 is placed before the list opens, so the same scan finds both printers.
        PrinterHost.place(m210, m210Mac, -40, folder.newFolder());
        assertTrue(AppHost.tap("rb_setting"));
        assertTrue(AppHost.tapText(str(R.string.printer)));
        listFound(main);
        assertTrue(AppHost.tapText(PRINTER));
        assertTrue(AppHost.until(() -> PrinterInfo.isConnect));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is captured only while switching to the M210, and until waits for its mac to
        // appear in the record.
        System.setOut(new PrintStream(log, true));
        try {
            assertTrue(AppHost.tapText(m210));
            assertTrue(AppHost.until(() -> log.toString().contains("\"mac\":\"" + m210Mac + "\"")));
        } finally {
            System.setOut(out);
        }
        // The mac must be followed directly by sn, which carries the M210's own name.
        assertTrue(log.toString(), log.toString().contains("\"mac\":\"" + m210Mac + "\",\"sn\":\"" + m210 + "\""));
        // the connection flag goes beside the firmware version, not under its name
        assertTrue(log.toString(), log.toString().contains("\"isConnect\":\"true\",\"firmwareVersion\":\"" + PrinterInfo.version + "\""));
    }

    @Test
    public void aFailedConnectShowsTheFailure() {
        assertTrue(AppHost.tap("iv_connect_state"));
        Activity list = listFound(main);
        // Clearing after the list has found the printer leaves the row on screen, so tapping it
        // runs a connect that cannot succeed.
        PrinterHost.clear();
        assertTrue(AppHost.tapText(PRINTER));
        assertTrue(AppHost.until(() -> AppHost.findText(str(R.string.connect_failed)) != null));
        assertFalse(PrinterInfo.isConnect);
        assertFalse(list.isFinishing());
    }
}
