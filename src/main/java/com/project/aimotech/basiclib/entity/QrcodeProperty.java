package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;

/**
 * Default error correction of a new QR code, from the "QrcodeProperty" preferences.
 */
public class QrcodeProperty {
    /** 1 L, 2 M, 3 Q, 4 H (QrcodeGroup) */
    public static int errorCorrection;

    public static void load() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("QrcodeProperty", Context.MODE_PRIVATE);
        errorCorrection = sp.getInt("ErrorCorrection", 3);
    }
}
