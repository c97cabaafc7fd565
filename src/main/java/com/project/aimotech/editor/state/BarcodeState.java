package com.project.aimotech.editor.state;

public class BarcodeState extends TextState {
    /**
     * 0 CODE_128, 1 CODE_39, 2 CODABAR, 3 EAN_8, 4 EAN_13, 5 UPC_A
     */
    public int barcodeFormat;
    /**
     * 1 text above the bars, 2 below, other values no text
     */
    public int textPosition = 2;

    public BarcodeState() {
        type = 1;
    }
}
