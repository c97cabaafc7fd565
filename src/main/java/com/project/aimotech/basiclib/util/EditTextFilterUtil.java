/*
 * Supplies an InputFilter that throws away an input event consisting of a single newline.
 */
package com.project.aimotech.basiclib.util;

import android.text.InputFilter;

/**
 * EditText 过滤器
 */
public class EditTextFilterUtil {
    /**
     * 过滤输入框中的回车键
     */
    public static InputFilter getExcludeEnterFilter() {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the insertion; returning null accepts the source as typed.
            if (source.equals("\n")) {
                return "";
            } else {
                return null;
            }
        };
        return filter;
    }
}
