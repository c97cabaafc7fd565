package com.printf.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Printf SDK's bitmap element of a TSPL label (not served by any registry):
 * position and size in mm.
 */
public class TSPLSmallBitmapModel {

    private Bitmap bitmap;
    private int bitmapW;
    private int bitmapH;
    private int x;
    private int y;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getBitmapW() {
        return bitmapW;
    }

    public void setBitmapW(int bitmapW) {
        this.bitmapW = bitmapW;
    }

    public int getBitmapH() {
        return bitmapH;
    }

    public void setBitmapH(int bitmapH) {
        this.bitmapH = bitmapH;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
