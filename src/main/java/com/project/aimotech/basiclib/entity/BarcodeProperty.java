package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;

/**
 * Default format and text position of a new barcode, from the "BarcodeProperty" preferences.
 */
public class BarcodeProperty {
    public static int barcodeFormat;
    /** 1 text above, 2 text below, other values no text (DragBarcode) */
    public static int textPosition;

    public static void load() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("BarcodeProperty", Context.MODE_PRIVATE);
        barcodeFormat = sp.getInt("BarcodeFormat", 0);
        textPosition = sp.getInt("TextPosition", 2);
    }
}
