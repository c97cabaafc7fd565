/*
 * Checks each edit by building the whole text it would produce and splitting it at the first
 * point. The edit is refused if either side has a non-digit, if either side is longer than its
 * limit, or if there is a point while no decimals are allowed.
 */
package com.project.aimotech.basiclib.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an input hold only a decimal number with at most the given digits before and after the
 * point.
 */
public class DecimalFilter implements InputFilter {
    /**
     * Integer.MAX_VALUE leaves both sides unlimited until setDigit is called.
     */
    private int mIntDigits = Integer.MAX_VALUE;
    private int mDecimalDigits = Integer.MAX_VALUE;

    public DecimalFilter setDigit(int intDigits, int decimalDigits) {
        mIntDigits = intDigits;
        mDecimalDigits = decimalDigits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty replacement, such as a deletion, is always accepted, even if the remaining text
        // breaks the limits.
        if (start == end) {
            return null;
        }
        // With setDigit(3, 2), adding "4" to "12.3" gives "12.34", which is accepted; adding "5"
        // to that gives "12.345", with three decimals, which is refused.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        String intPart = point < 0 ? result : result.substring(0, point);
        String decimalPart = point < 0 ? "" : result.substring(point + 1);
        // A second point lands in decimalPart and fails isDigits. A minus sign fails on the
        // integer side.
        if (!isDigits(intPart) || !isDigits(decimalPart)
                || intPart.length() > mIntDigits || decimalPart.length() > mDecimalDigits
                || (point >= 0 && mDecimalDigits == 0)) {
            // Giving back the slice being replaced leaves dest as it was.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
