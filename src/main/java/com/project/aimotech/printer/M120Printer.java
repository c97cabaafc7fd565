/*
 * M200 variant with a 48-byte maximum line width and its own icon and name; getModel still returns
 * MODEL_M200.
 */
package com.project.aimotech.printer;

public class M120Printer extends M200Printer {

    @Override
    int getMaxPrintWidth() {
        return 48;
    }

    @Override
    int getPrintResourceId() {
        return R.mipmap.printer_icon_m120;
    }

    @Override
    String getModelName() {
        return "M120";
    }
}
