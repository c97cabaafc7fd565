/*
 * Integer codes for image color modes; ORIGINAL is the default that ImageProperty.load() falls
 * back to.
 */
package com.project.aimotech.basiclib.constant;

public class ColorMode {
    public static final int ORIGINAL = 0;
    public static final int GRAY = 1;
    public static final int THRESHOLD = 2;
    public static final int DITHER = 3;
}
