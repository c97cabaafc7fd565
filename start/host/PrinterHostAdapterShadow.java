/*
 * Makes each discovery the app starts send an ACTION_FOUND broadcast for every printer PrinterHost
 * placed, after Robolectric's own startDiscovery runs, and returns that call's result unchanged.
 */
package host;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Robolectric's Bluetooth adapter whose discovery finds the printers PrinterHost placed. */
@Implements(BluetoothAdapter.class)
public class PrinterHostAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        PrinterHost.announce();
        return started;
    }
}
