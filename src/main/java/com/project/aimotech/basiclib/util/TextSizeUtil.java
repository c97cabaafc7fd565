package com.project.aimotech.basiclib.util;

/**
 * Text size steps of the editor. Index 0 to 15 run from the smallest to the largest named size
 * (八号 ... 初号, as UnifiedInterpreter.getFontSizeIndexByFontName maps them); sizes are in
 * printer dots (8 dots per mm, 1 pt = 0.3528 mm).
 */
public class TextSizeUtil {
    private static final int[] SIZES = {14, 16, 18, 21, 25, 30, 34, 40, 42, 45, 51, 62, 68, 73, 102, 119};

    /**
     * The size of a step, or 0 for an index out of range.
     */
    public static int getTextSize(int index) {
        if (index < 0 || index >= SIZES.length) {
            return 0;
        }
        return SIZES[index];
    }

    /**
     * The step whose size is closest to textSize.
     */
    public static int getTextSizeIndex(int textSize) {
        int index = 0;
        for (int i = 1; i < SIZES.length; i++) {
            if (Math.abs(SIZES[i] - textSize) < Math.abs(SIZES[index] - textSize)) {
                index = i;
            }
        }
        return index;
    }
}
