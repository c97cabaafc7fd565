package com.project.aimotech.scanner.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes: made by ZXing, one pixel per module; decoding of pictures goes through CodeUtil.
 */
public class QrcodeUtil {

    /**
     * @param errorCorrection 1 L, 2 M, 3 Q, 4 H
     * @return black modules on white without margin; a blank bitmap when nothing can be encoded
     */
    public static Bitmap createQRCode(String content, int errorCorrection) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, toLevel(errorCorrection));
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Bitmap blank = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            return blank;
        }
    }

    private static ErrorCorrectionLevel toLevel(int errorCorrection) {
        switch (errorCorrection) {
            case 2:
                return ErrorCorrectionLevel.M;
            case 3:
                return ErrorCorrectionLevel.Q;
            case 4:
                return ErrorCorrectionLevel.H;
            case 1:
            default:
                return ErrorCorrectionLevel.L;
        }
    }

    /**
     * Decodes the QR code or barcode in the picture at path; the callback runs on the main thread.
     * CodeUtil.cancelAnalyze drops it.
     */
    public static void analyzeBitmap(String path, AnalyzeBitmapCallbackInterface callback) {
        CodeUtil.analyze(path, callback);
    }

    public interface AnalyzeBitmapCallbackInterface {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }
}
