package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.printer.StandinPrinter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Bluetooth: puts stand-in printers within reach of the app under Robolectric. A placed
 * printer is a bonded device with the given name, found by every discovery (ACTION_FOUND with its
 * RSSI), and each RFCOMM socket opened to its address is served by its StandinPrinter. The shadows
 * that join this to the platform (PrinterHostAdapterShadow, PrinterHostDeviceShadow) are registered
 * in robolectric.properties.
 */
public final class PrinterHost {

    private static final Map<String, Placed> placed = new LinkedHashMap<>();

    private PrinterHost() {
    }

    /**
     * Puts a printer named name at address mac within reach (Bluetooth is switched on); it writes
     * the PNGs of what it prints into folder.
     */
    public static synchronized StandinPrinter place(String name, String mac, int rssi, File folder) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        StandinPrinter printer = new StandinPrinter(folder);
        Placed old = placed.put(mac, new Placed(device, rssi, printer));
        if (old != null) {
            old.printer.disconnect();
        }
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (Placed p : placed.values()) {
            bonded.add(p.device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return printer;
    }

    /** Takes every printer out of reach, ending their connections. */
    public static synchronized void clear() {
        for (Placed p : placed.values()) {
            p.printer.disconnect();
        }
        placed.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
    }

    /** Discovery: every printer within reach is found. */
    static synchronized void announce() {
        for (Placed p : placed.values()) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, p.device);
            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) p.rssi);
            RuntimeEnvironment.getApplication().sendBroadcast(found);
        }
    }

    /** A new RFCOMM socket to mac: served by the printer there, or failing to connect. */
    static synchronized BluetoothSocket openSocket(String mac) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        Placed p = placed.get(mac);
        if (p == null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        } else {
            p.printer.connect(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        }
        return socket;
    }

    private static final class Placed {
        final BluetoothDevice device;
        final int rssi;
        final StandinPrinter printer;

        Placed(BluetoothDevice device, int rssi, StandinPrinter printer) {
            this.device = device;
            this.rssi = rssi;
            this.printer = printer;
        }
    }
}
