package com.dothantech.printer;

/**
 * Stand-in for the printer types of the Dothantech printer SDK (not served by any registry):
 * only the members the app uses.
 */
public interface IDzPrinter {

    class PrinterAddress {
        public String shownName;
        public String macAddress;

        public PrinterAddress(String shownName, String macAddress) {
            this.shownName = shownName;
            this.macAddress = macAddress;
        }
    }

    enum PrinterState {
        Disconnected, Connected, Connected2
    }

    class PrinterInfo {
    }

    enum ProgressInfo {
    }

    enum PrintProgress {
        Success, Failed
    }
}
