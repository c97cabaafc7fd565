package com.project.aimotech.printer;

/**
 * A printer found by a scan. The natural order puts the strongest signal first.
 */
public class PrinterDevice implements Comparable<PrinterDevice> {
    private final String mac;
    private final String name;
    private final int rssi;

    public PrinterDevice(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int compareTo(PrinterDevice other) {
        return Integer.compare(other.rssi, rssi);
    }
}
