/*
 * Prints bitmaps on a model whose line is at most 12 bytes (96 dots) wide, and supplies its icon,
 * model constant and name. printBitmapx does nothing unless PrinterInfo.isPrinting is set.
 * Otherwise it rotates and converts the bitmap, sends a margin that pads narrower images, and
 * wraps the picture in a repeat block when more than one copy is asked for.
 */
package com.project.aimotech.printer;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.lens.XNvUtil;

public class D30Printer extends QuinPrinter {


    public static int MAX_PRINT_WIDTH = 12;
    public static final int MAX_PRINT_WIDTH_DOT = MAX_PRINT_WIDTH*8;
    protected static final byte[] PRINT_REPEAT = new byte[] {0x1f, 0x11, 0x21};
    protected static final byte[] PRINT_REPEAT_END = new byte[] {0x1f, 0x11, 0x22};


    @Override
    protected void printBitmapx(PrintTask task) {
        if (!PrinterInfo.isPrinting) {
            return;
        }
        if (mDegree != 0) {
            task.bitmap = BitmapUtil.rotateBitmap(task.bitmap, mDegree);
        }
        byte[] imageData = XNvUtil.img2Nv(task.bitmap,127,true);
        // Width in bytes of eight dots, truncated: a 64-pixel bitmap gives 8 and a margin of 4,
        // while 100 pixels gives 12 and a margin of 0.
        int printWidth = task.bitmap.getWidth() / 8;
        if (printWidth < MAX_PRINT_WIDTH)
        setMargin((MAX_PRINT_WIDTH -printWidth));
        else
        setMargin(0);
        if (task.amount > 1) {
            mBluetooth.send(INS_PRINTER_INIT);
            // The copy count is sent as one byte, so only the low eight bits of amount reach the
            // printer.
            mBluetooth.send(PRINT_REPEAT, new byte[] {(byte) task.amount}, INS_PRINT_PICTURE, imageData, PRINT_REPEAT_END);
        } else {
            mBluetooth.send(INS_PRINTER_INIT, INS_PRINT_PICTURE, imageData);
        }
    }

    @Override
    int getPrintResourceId() {
        return R.mipmap.printer_icon_d30;
    }

    @Override
    int getModel() {
        return MODEL_D30;
    }

    @Override
    String getModelName() {
        return "D30";
    }

    private void setMargin(int margin) {
        mBluetooth.send(new byte[] {0x1f, 0x11, 0x24, (byte) (margin)});
    }

}
