/*
 * Turns an Android Bitmap into a packed one-bit-per-pixel byte array with a four-byte size header,
 * optionally walking the pixels in reverse to turn the image by 180 degrees. Both img2Nv overloads
 * first call XBitmapUtil.threshold on the bitmap, then compare the red value that getRGB extracts
 * from each pixel against the threshold argument.
 */
package com.project.aimotech.lens;

import android.graphics.Bitmap;

public class XNvUtil {


    /**
     * Packs the bitmap into one bit per pixel, first pixel in the highest bit, set when red is
     * below threshold. Output is a 4-byte header, then iWidth bytes per row.
     */
    public static byte[] img2Nv(Bitmap bitmap, int threshold){
        int bits = 0, bitCount = 0;
        XBitmapUtil.threshold(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width is cut down to whole bytes: a 100-pixel-wide bitmap gives iWidth 12, and only the
        // first 96 pixels of each row are read.
        int iWidth = width / 8;
        int iOutput = iWidth * 8;
        byte[] result = new byte[iWidth * height + 4];
        // Starts one before the data and is incremented before each store, so the first packed
        // byte lands at index 4, right after the header.
        int outIndex = 3;
        for (int heightindex = 0; heightindex < height; heightindex++) {
            for (int widthindex = 0; widthindex < iOutput ; widthindex++) {
                if (getRGB(bitmap.getPixel(widthindex, heightindex))[0] < threshold) {
                    bits = bits + 1;
                }
                bitCount = bitCount + 1;
                if (bitCount == 8) {
                    // 数据压缩
                    outIndex = outIndex + 1;
                    result[outIndex] = (byte) bits;
                    bitCount = 0;
                    bits = 0;
                } else {
                    // Shifting after every bit but the eighth puts the first pixel in bit 7; the
                    // byte cast can make bits negative, but the later byte store keeps the same
                    // eight bits.
                    bits = (byte) (bits << 1);
                }
            }
        }

        // Header is width in bytes, then height, each low byte first; iWidth 12 and height 300
        // give 12, 0, 44, 1.
        result[0] = (byte) (iWidth % 256);
        result[1] = (byte) (iWidth / 256);
        result[2] = (byte) (height % 256);
        result[3] = (byte) (height / 256);
        return result;
    }

    public static byte[] img2Nv(Bitmap bitmap, int threshold , boolean rotate180){
        int bits = 0, bitCount = 0;
        XBitmapUtil.threshold(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int iWidth = width / 8;
        int iOutput = iWidth * 8;
        byte[] result = new byte[iWidth * height + 4];
        int outIndex = 3;
        // Rows are read from the bottom and pixels from column iOutput-1 back to 0, so the output
        // is the cropped area turned 180 degrees, with the same header as the unrotated case.
        if(rotate180){
            for (int heightindex = height -1 ; heightindex>=0  ; heightindex--) {
                for (int widthindex = iOutput-1 ; widthindex>=0 ; widthindex--) {


                    if (getRGB(bitmap.getPixel(widthindex, heightindex))[0] < threshold) {
                        bits = bits + 1;
                    }
                    bitCount = bitCount + 1;
                    if (bitCount == 8) {
                        // 数据压缩
                        outIndex = outIndex + 1;
                        result[outIndex] = (byte) bits;
                        bitCount = 0;
                        bits = 0;
                    } else {
                        bits = (byte) (bits << 1);
                    }
                }
            }
        }else{
            for (int heightindex = 0; heightindex < height; heightindex++) {
                for (int widthindex = 0; widthindex < iOutput ; widthindex++) {
                    if (getRGB(bitmap.getPixel(widthindex, heightindex))[0] < threshold) {
                        bits = bits + 1;
                    }
                    bitCount = bitCount + 1;
                    if (bitCount == 8) {
                        // 数据压缩
                        outIndex = outIndex + 1;
                        result[outIndex] = (byte) bits;
                        bitCount = 0;
                        bits = 0;
                    } else {
                        bits = (byte) (bits << 1);
                    }
                }
            }
        }


        result[0] = (byte) (iWidth % 256);
        result[1] = (byte) (iWidth / 256);
        result[2] = (byte) (height % 256);
        result[3] = (byte) (height / 256);
        return result;
    }

    /**
     * Splits a packed color int into red, green and blue, ignoring alpha; 0xFF336699 gives {51,
     * 102, 153}.
     */
    public static int[] getRGB(int i) {
        int[] res = {(i & 0xff0000) >> 16, (i & 0xff00) >> 8, (i & 0xff)};
        return res;
    }
}
