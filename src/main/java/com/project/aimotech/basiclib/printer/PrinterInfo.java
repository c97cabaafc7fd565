package com.project.aimotech.basiclib.printer;

/**
 * State of the printer in use, shared by the whole process. serial stays set after a disconnect,
 * since the API calls send it as the product's sn.
 */
public class PrinterInfo {
    public static String serial;
    public static String mac;
    public static String name;
    public static String version;
    public static int model;

    public static boolean isConnect;
    public static boolean isPrinting;
    /**
     * hasPaper and isCoverClosed start true: some printers never report them, and printing is
     * refused while either is false.
     */
    public static boolean hasPaper = true;
    public static boolean isCoverClosed = true;
    public static boolean isNeedCheckVersion;
    public static boolean isPaperInit;

    /**
     * A newly connected printer counts as having paper and a closed cover until it reports
     * otherwise.
     */
    public static void connected(String name, String mac, int model) {
        PrinterInfo.name = name;
        PrinterInfo.mac = mac;
        PrinterInfo.model = model;
        hasPaper = true;
        isCoverClosed = true;
        isConnect = true;
    }

    public static void disconnected() {
        isConnect = false;
        isPrinting = false;
    }
}
