package com.project.aimotech.scanner.util;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;

/**
 * 1D barcode modules, encoded by ZXing. Formats: 0 CODE_128, 1 CODE_39, 2 CODABAR, 3 EAN_8,
 * 4 EAN_13, 5 UPC_A.
 */
public class BarcodeUtil {
    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ -.$/+%";
    private static final String CODABAR_CHARS = "0123456789-$:/.+";

    /**
     * @return the modules (true = bar) without quiet zone, or null when the content does not fit
     * the format
     */
    public static boolean[] encode(String content, int format) {
        try {
            switch (format) {
                case 0:
                    return new Code128Writer().encode(content);
                case 1:
                    return new Code39Writer().encode(content);
                case 2:
                    return new CodaBarWriter().encode(content);
                case 3:
                    return new EAN8Writer().encode(content);
                case 4:
                    return new EAN13Writer().encode(content);
                case 5:
                    // UPC-A is EAN-13 with a leading 0
                    return new EAN13Writer().encode("0" + content);
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String toCode39(String content) {
        return keep(content.toUpperCase(), CODE39_CHARS);
    }

    public static String toCodabar(String content) {
        return keep(content, CODABAR_CHARS);
    }

    /**
     * Digits only, exactly length characters: longer input is cut, shorter is padded with leading
     * zeros.
     */
    public static String toEAN(String content, int length) {
        String digits = keep(content, "0123456789");
        if (digits.length() > length) {
            return digits.substring(0, length);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /**
     * EAN/UPC check digit: weight 3 on every other digit from the right, starting with the last.
     */
    public static String getVeriCode(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    private static String keep(String content, String allowed) {
        StringBuilder sb = new StringBuilder();
        for (char c : content.toCharArray()) {
            if (allowed.indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
