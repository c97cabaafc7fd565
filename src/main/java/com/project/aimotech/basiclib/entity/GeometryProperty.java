package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;

/**
 * Default shape of a new figure, from the "GeometryProperty" preferences.
 */
public class GeometryProperty {
    /** 1 rectangle, 2 rounded rectangle, 3 oval, 4 circle (DragFigure) */
    public static int figure;
    /** filled instead of outlined */
    public static boolean padding;
    /** mm */
    public static float lineWidth;

    public static void load() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("GeometryProperty", Context.MODE_PRIVATE);
        figure = sp.getInt("Figure", 1);
        padding = sp.getBoolean("Padding", false);
        lineWidth = sp.getFloat("LineWidth", 0.5f);
    }
}
