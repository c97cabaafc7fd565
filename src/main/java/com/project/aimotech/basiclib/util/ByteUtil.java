package com.project.aimotech.basiclib.util;

import java.util.Arrays;

public class ByteUtil {
    /**
     * Same length and same bytes; two nulls are equal.
     */
    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
