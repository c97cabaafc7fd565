/*
 * Keeps the image color mode and the fit-to-size flag in static fields and persists them in the
 * "ImageProperty" preferences file. load() fills the fields, with defaults ORIGINAL and false, and
 * save() writes them back under the same keys.
 */
package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.ColorMode;

public class ImageProperty {
    public static int colorMode;
    public static boolean fitXY;

    /**
     * Needs LibraryKit.init to have run first, since getContext() returns null before that.
     */
    public static void load() {
        SharedPreferences sharedPreferences = LibraryKit.getContext().getSharedPreferences("ImageProperty", Context.MODE_PRIVATE);
        colorMode = sharedPreferences.getInt("ColorMode", ColorMode.ORIGINAL);
        fitXY = sharedPreferences.getBoolean("FitXY", false);
    }

    public static void save() {
        SharedPreferences sharedPreferences = LibraryKit.getContext().getSharedPreferences("ImageProperty", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("ColorMode", colorMode);
        edit.putBoolean("FitXY", fitXY);
        // commit() writes synchronously and blocks the calling thread until the file is stored.
        edit.commit();
    }
}
