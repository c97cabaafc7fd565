/*
 * Routes each RFCOMM socket the app asks a Bluetooth device for to PrinterHost.openSocket, so a
 * printer placed at that address answers it; the service UUID plays no part.
 */
package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/** Robolectric's Bluetooth device whose RFCOMM sockets reach the printer PrinterHost placed there. */
@Implements(BluetoothDevice.class)
public class PrinterHostDeviceShadow extends ShadowBluetoothDevice {

    /**
     * Robolectric fills this with the device being shadowed; its address picks the placed printer.
     */
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return PrinterHost.openSocket(device.getAddress());
    }
}
