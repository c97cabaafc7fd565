/*
 * Supplies the M110's icon, model constant and name; printing itself is inherited from
 * QuinPrinter.
 */
package com.project.aimotech.printer;

public class M110Printer extends QuinPrinter {

    @Override
    int getPrintResourceId() {
        return R.mipmap.printer_icon_m110;
    }

    @Override
    int getModel() {
        return MODEL_M110;
    }

    @Override
    String getModelName() {
        return "M110";
    }
}
