/*
 * Holds a label's size in millimetres, its copy count (1 by default) and the bitmaps placed on it,
 * in the order they were added.
 */
package com.printf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Printf SDK's TSPL label (not served by any registry): size in mm, direction,
 * copies and the bitmaps on it.
 */
public class TSPLPrinterModel {

    private int labelW;
    private int labelH;
    private DirectionAngle printfDirection = DirectionAngle.ZERO_ANGLE;
    private int printfNumber = 1;
    private final List<TSPLSmallBitmapModel> printfModels = new ArrayList<>();

    public int getLabelW() {
        return labelW;
    }

    public void setLabelW(int labelW) {
        this.labelW = labelW;
    }

    public int getLabelH() {
        return labelH;
    }

    public void setLabelH(int labelH) {
        this.labelH = labelH;
    }

    public void setPrintfDirection(DirectionAngle printfDirection) {
        this.printfDirection = printfDirection;
    }

    public int getPrintfNumber() {
        return printfNumber;
    }

    public void setPrintfNumber(int printfNumber) {
        this.printfNumber = printfNumber;
    }

    public List<TSPLSmallBitmapModel> getPrintfModels() {
        return printfModels;
    }

    public void addPrintfModel(TSPLSmallBitmapModel model) {
        printfModels.add(model);
    }

    public enum DirectionAngle {
        ZERO_ANGLE
    }
}
