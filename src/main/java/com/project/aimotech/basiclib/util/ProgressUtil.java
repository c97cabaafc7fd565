package com.project.aimotech.basiclib.util;

/**
 * Serial-number texts: the last run of digits is the counter.
 */
public class ProgressUtil {
    /**
     * Splits content at its last run of digits. digits gets that run; format gets a
     * String.format pattern that gives the content back for the same number, keeping the
     * number of digits, e.g. "No.007-A" gives "007" and "No.%03d-A". False (and nothing
     * appended) when the content has no digit.
     */
    public static boolean parse(String content, StringBuilder digits, StringBuilder format) {
        if (content == null) {
            return false;
        }
        int end = content.length();
        while (end > 0 && !Character.isDigit(content.charAt(end - 1))) {
            end--;
        }
        if (end == 0) {
            return false;
        }
        int start = end;
        while (start > 0 && Character.isDigit(content.charAt(start - 1))) {
            start--;
        }
        digits.append(content, start, end);
        format.append(content.substring(0, start).replace("%", "%%"))
                .append("%0").append(end - start).append('d')
                .append(content.substring(end).replace("%", "%%"));
        return true;
    }
}
