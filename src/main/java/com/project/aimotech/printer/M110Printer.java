package com.project.aimotech.printer;

public class M110Printer extends QuinPrinter {

    @Override
    int getPrintResourceId() {
        return R.mipmap.printer_icon_m110;
    }

    @Override
    int getModel() {
        return 5345281;
    }

    @Override
    String getModelName() {
        return "M110";
    }
}
