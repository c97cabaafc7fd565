/*
 * Reads Resources.getSystem() metrics, which describe the whole device display, not any activity's
 * configuration or window.
 */
package com.project.aimotech.basiclib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions from the display metrics of the device.
 */
public class ScreenUtil {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5, which gives 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
