package com.project.aimotech.lens;

import android.graphics.Bitmap;

/**
 * Turns a label picture into the printer's black and white dots. Each method changes the pixels
 * of the (mutable) bitmap in place. Transparent parts count as white paper; the result is
 * opaque.
 */
public class XBitmapUtil {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Grey level 0..255 of a pixel laid on white paper.
     */
    private static int gray(int color) {
        int a = color >>> 24;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int gray = (r * 299 + g * 587 + b * 114) / 1000;
        return (gray * a + 255 * (255 - a)) / 255;
    }

    /**
     * Each pixel becomes its grey level, alpha kept.
     */
    public static void bgr2Gray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int gray = (r * 299 + g * 587 + b * 114) / 1000;
            pixels[i] = (c & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Each pixel becomes black when its grey level is below the middle, else white.
     */
    public static void threshold(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = gray(pixels[i]) < 128 ? BLACK : WHITE;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Black and white with Floyd-Steinberg error diffusion, so grey areas become dot patterns.
     */
    public static void dither(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] levels = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            levels[i] = gray(pixels[i]);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean black = levels[i] < 128;
                int error = levels[i] - (black ? 0 : 255);
                if (x + 1 < width) {
                    levels[i + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        levels[i + width - 1] += error * 3 / 16;
                    }
                    levels[i + width] += error * 5 / 16;
                    if (x + 1 < width) {
                        levels[i + width + 1] += error / 16;
                    }
                }
                pixels[i] = black ? BLACK : WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

}
