package com.project.aimotech.basiclib.util;

import java.util.Calendar;

public class DateUtil {
    /**
     * Today as {year, month (0-based, as Calendar.MONTH), day of month}. A new array each call.
     */
    public static int[] getDateArray() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
