package com.project.aimotech.lens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XNvUtilTest {

    /** 20 x 2: row 0 black in columns 0-7, dark grey at 9, light grey at 10; the rest transparent. */
    private static Bitmap label() {
        Bitmap bitmap = Bitmap.createBitmap(20, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
        }
        bitmap.setPixel(9, 0, 0xFF404040);
        bitmap.setPixel(10, 0, 0xFFC0C0C0);
        bitmap.setPixel(15, 1, Color.BLACK);
        bitmap.setPixel(19, 1, Color.BLACK); // beyond the last whole byte: dropped
        return bitmap;
    }

    @Test
    public void img2NvPacksThresholdedRowsBehindTheHeader() {
        // header: 2 bytes a row (20 / 8), 2 rows; transparent and light pixels are paper
        byte[] expected = {2, 0, 2, 0, (byte) 0xFF, 0x40, 0x00, 0x01};
        assertArrayEquals(expected, XNvUtil.img2Nv(label(), 128));
        // turned 180 degrees for the D30: rows and columns read backwards
        byte[] rotated = {2, 0, 2, 0, (byte) 0x80, 0x00, 0x02, (byte) 0xFF};
        assertArrayEquals(rotated, XNvUtil.img2Nv(label(), 128, true));
    }

    @Test
    public void ditherLeavesOnlyBlackAndWhiteWithGreyAsAPattern() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        XBitmapUtil.dither(bitmap);
        int black = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int c = bitmap.getPixel(x, y);
                assertTrue(Integer.toHexString(c), c == Color.BLACK || c == Color.WHITE);
                if (c == Color.BLACK) {
                    black++;
                }
            }
        }
        assertTrue("black dots: " + black, black > 96 && black < 160);
    }
}
