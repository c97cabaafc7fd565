/*
 * Converts between dots and millimetres at a fixed 8 dots per millimetre. Dot-to-millimetre
 * results are rounded half-up to one decimal, while millimetre-to-dot results are not rounded.
 */
package com.project.aimotech.basiclib.util;

import java.math.BigDecimal;

public class DimenUtil {
    public static float dot2mm(int dot) {
        // Example: 13 dots is 1.625 mm, which rounds half-up to 1.6, while mm2dot(1.6f) returns
        // 12.8 with no rounding.
        BigDecimal bg = new BigDecimal(Float.valueOf(dot) / 8).setScale(1, BigDecimal.ROUND_HALF_UP);
        return bg.floatValue();
    }

    public static float dot2mm(float dot) {
        BigDecimal bg = new BigDecimal(Float.valueOf(dot) / 8).setScale(1, BigDecimal.ROUND_HALF_UP);
        return bg.floatValue();
    }

    public static float mm2dot(float mm) {
        return mm * 8;
    }
}
