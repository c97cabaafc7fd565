/*
 * Holds the text defaults in static fields shared by the whole process. load fills them from the
 * preferences, and save writes them back under the same ten keys. Until load runs, the fields keep
 * Java's zero values, so lineSpacingMult reads 0, not 1. A change to a field lasts only while the
 * process runs, unless save is called.
 */
package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;

/**
 * Default look of a new text element, kept in the "TextProperty" preferences. Both methods need
 * LibraryKit.init to have run first.
 */
public class TextProperty {
    /** 0 = the default face */
    public static long typefaceId;
    /** index for TextSizeUtil */
    public static int textSize;
    /** 0 left, 1 right, 2 centre */
    public static int textAlignment;
    public static boolean bold;
    public static boolean italic;
    public static boolean underline;
    public static boolean lineThrough;
    /** extra line spacing in mm; -1 means lineSpacingMult is used instead */
    public static float lineSpacingAdd;
    public static float lineSpacingMult;
    /** mm */
    public static float letterSpacing;

    public static void load() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("TextProperty", Context.MODE_PRIVATE);
        typefaceId = sp.getLong("TypefaceId", 0);
        // The default 5 is a position in TextSizeUtil's table, not a point size.
        textSize = sp.getInt("TextSize", 5);
        textAlignment = sp.getInt("TextAlignment", 0);
        bold = sp.getBoolean("Bold", false);
        italic = sp.getBoolean("Italic", false);
        underline = sp.getBoolean("Underline", false);
        lineThrough = sp.getBoolean("LineThrough", false);
        // The default -1 means a fresh install uses the multiplier, which defaults to 1.
        lineSpacingAdd = sp.getFloat("LineSpacingAdd", -1f);
        lineSpacingMult = sp.getFloat("LineSpacingMult", 1f);
        letterSpacing = sp.getFloat("LetterSpacing", 0f);
    }

    public static void save() {
        SharedPreferences.Editor edit = LibraryKit.getContext().getSharedPreferences("TextProperty", Context.MODE_PRIVATE).edit();
        edit.putLong("TypefaceId", typefaceId);
        edit.putInt("TextSize", textSize);
        edit.putInt("TextAlignment", textAlignment);
        edit.putBoolean("Bold", bold);
        edit.putBoolean("Italic", italic);
        edit.putBoolean("Underline", underline);
        edit.putBoolean("LineThrough", lineThrough);
        edit.putFloat("LineSpacingAdd", lineSpacingAdd);
        edit.putFloat("LineSpacingMult", lineSpacingMult);
        edit.putFloat("LetterSpacing", letterSpacing);
        // commit writes the ten values before returning, so a load right after save sees them.
        edit.commit();
    }
}
