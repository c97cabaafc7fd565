package com.project.aimotech.basiclib.util;

import android.content.Context;

import java.text.NumberFormat;

public class StringUtil {
    /**
     * True for null and for a text of length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The number written with the digits of the context's current locale.
     */
    public static String i18nNumber(Context context, int number) {
        return NumberFormat.getIntegerInstance(context.getResources().getConfiguration().locale)
                .format(number);
    }
}
