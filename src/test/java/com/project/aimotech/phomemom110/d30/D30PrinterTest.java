/*
 * Tests of the printer list, printer management and auto power-off screens against a
 * StandinPrinter placed at MAC with a set serial and a battery of 80. The list test taps the row
 * it finds and expects the list to close with PrinterInfo holding the connection, the address and
 * the serial. With no printer placed, the list must show its empty view. The management test
 * connects directly, reads battery and auto power-off, changes power-off through
 * D30AutoPowerActivity, delivers that result to the management screen by hand, and removes the
 * printer.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30AutoPowerActivity;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30PrinterListActivity;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30PrinterManageActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.PrinterHost;
import standin.printer.StandinPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30PrinterTest extends D30Fixture {
    private static final String MAC = "DC:0D:30:77:AB:01";

    /**
     * Serial and battery are set before any connection, so the values read later match the
     * assertions.
     */
    private StandinPrinter place() throws Exception {
        StandinPrinter printer = PrinterHost.place("D30_77AB", MAC, -40, folder.newFolder());
        printer.setSerial("D30A20260007771");
        printer.setBattery(80);
        return printer;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listFindsConnectsReadsTheSerialAndCloses() throws Exception {
        place();
        LocationManager location = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        D30PrinterListActivity list = launch(D30PrinterListActivity.class, new Intent(app(), D30PrinterListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_printer_list);
        until(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // tv_name is looked up on the whole activity, which finds the first row's name.
        assertEquals("D30_77AB", text(list, R.id.tv_name));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row must connect and close the list; PrinterInfo then holds the connection,
        // the address and the serial read from the printer.
        until(list::isFinishing);
        assertTrue(PrinterInfo.isConnect);
        assertEquals(MAC, PrinterInfo.mac);
        assertEquals("D30A20260007771", PrinterInfo.serial);
    }

    @Test
    public void noPrinterInReachShowsNoneFoundWithScan() {
        LocationManager location = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        D30PrinterListActivity list = launch(D30PrinterListActivity.class, new Intent(app(), D30PrinterListActivity.class));
        // With no printer placed the scan finds nothing, and the empty view and refresh button
        // must be shown.
        assertTrue(list.findViewById(R.id.cl_empty_view).isShown());
        assertTrue(list.findViewById(R.id.btn_refresh).isShown());
    }

    @Test
    public void managesAutoPowerOffAndRemoval() throws Exception {
        StandinPrinter printer = place();
        PrinterKit.connectD30(MAC);
        until(() -> PrinterInfo.isConnect);
        // The serial is read into PrinterInfo before the management screen is launched.
        PrinterKit.getSerial(serial -> PrinterInfo.serial = serial);
        until(() -> "D30A20260007771".equals(PrinterInfo.serial));
        D30PrinterManageActivity manage = launch(D30PrinterManageActivity.class, new Intent(app(), D30PrinterManageActivity.class));
        assertEquals("D30_77AB", text(manage, R.id.tv_name));
        assertEquals("D30A20260007771", text(manage, R.id.tv_serial));
        assertEquals(MAC, text(manage, R.id.tv_mac));
        // Battery is shown asynchronously as a percentage: 80 reads 80%.
        until(() -> "80%".equals(text(manage, R.id.tv_battery)));
        String[] times = manage.getResources().getStringArray(R.array.d30_auto_power_time);
        // Recorded to prove that the choice below changes the printer's setting.
        int before = printer.getAutoPowerMinutes();
        until(() -> !text(manage, R.id.tv_auto_power).isEmpty());

        click(manage, R.id.rl_auto_power);
        D30AutoPowerActivity autoPower = follow(manage, D30AutoPowerActivity.class);
        RecyclerView rows = autoPower.findViewById(R.id.rv_auto_power);
        // Tapping row 3 must finish the screen and set the printer to 36 minutes, a value that was
        // not already in place.
        until(() -> rows.findViewHolderForAdapterPosition(3) != null);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(autoPower.isFinishing());
        until(() -> printer.getAutoPowerMinutes() == 36);
        assertTrue(before != 36);
        // Robolectric does not route the result by itself, so the result of autoPower is delivered
        // to manage against manage's start-for-result intent. tv_auto_power must then show
        // times[3], the text of row 3.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent,
                shadowOf(autoPower).getResultCode(), shadowOf(autoPower).getResultIntent());
        assertEquals(times[3], text(manage, R.id.tv_auto_power));

        // Remove asks for confirmation. After the positive button, PrinterInfo and the printer
        // must both report disconnected and manage must be finishing.
        click(manage, R.id.btn_remove);
        ShadowDialog.getLatestDialog().findViewById(com.project.aimotech.basicres.R.id.btn_positive).performClick();
        until(() -> !PrinterInfo.isConnect);
        assertFalse(printer.isConnected());
        assertTrue(manage.isFinishing());
    }
}
