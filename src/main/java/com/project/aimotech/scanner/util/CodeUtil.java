/*
 * Decodes QR, Data Matrix and common 1D codes with ZXing, from luminance data or a Bitmap, and
 * runs picture-file decodes on one shared background thread. Each decode tries ZXing's hybrid
 * binarizer first and then its global-histogram binarizer before giving up. analyze records the
 * current generation, loads a downsampled picture, decodes it and posts the outcome to the main
 * thread, where it is dropped if cancelAnalyze has changed the generation since.
 */
package com.project.aimotech.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads QR codes and 1D barcodes with ZXing, from a picture file (in the background, cancellable)
 * or from camera luminance data.
 */
public class CodeUtil {
    /**
     * Longest side, in pixels, that a loaded picture may keep after downsampling.
     */
    private static final int MAX_PICTURE_SIDE = 1600;
    /**
     * Shared hints, filled once in the static block: try harder, read text as UTF-8, and look only
     * for the listed formats.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF));
    }

    /**
     * Bumped by cancelAnalyze; a decode started under an older value reports nothing.
     */
    private static volatile int sGeneration;
    private static ExecutorService sExecutor;

    /**
     * @return the decoded text, or null when no code is found
     */
    public static String decode(LuminanceSource source) {
        // Each call creates its own reader, so decodes from the camera thread and the picture
        // thread share no reader.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // Any failure of the first pass falls through to a second pass with the
            // global-histogram binarizer.
            reader.reset();
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        } finally {
            // The reader is reset whether or not the second pass succeeds.
            reader.reset();
        }
    }

    /**
     * Reads every ARGB pixel into one array, so a 1600x1200 bitmap takes 1,920,000 ints.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Decodes the picture at path in the background and calls back on the main thread, unless
     * cancelAnalyze is called first.
     */
    static synchronized void analyze(String path, QrcodeUtil.AnalyzeBitmapCallbackInterface callback) {
        // Captured before queuing, so a cancelAnalyze call at any time before the callback runs
        // suppresses it.
        final int generation = sGeneration;
        if (sExecutor == null) {
            // Created on first use and kept. With a single thread, pictures decode one after
            // another in call order, and the daemon thread does not keep the process alive.
            sExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "code-analyze");
                thread.setDaemon(true);
                return thread;
            });
        }
        Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            Bitmap bitmap = loadPicture(path);
            String result = bitmap == null ? null : decode(bitmap);
            // The generation check runs on the main thread just before the callback, so a cancel
            // made there after the decode finished still takes effect.
            handler.post(() -> {
                if (generation != sGeneration) {
                    return;
                }
                if (result != null) {
                    // The downsampled bitmap is handed over together with the text.
                    callback.onAnalyzeSuccess(bitmap, result);
                } else {
                    callback.onAnalyzeFailed();
                }
            });
        });
    }

    private static Bitmap loadPicture(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, not its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: for a 4000x3000 picture the side is
        // 4000, then 2000, then 1000, so inSampleSize ends at 4. If the size cannot be read, both
        // sides are -1, the loop stops at 1 and the second decodeFile returns null, which analyze
        // reports as a failure.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Drops the result of any decode still running.
     */
    public static void cancelAnalyze() {
        // Only the check in analyze's posted callback reads this value; a decode already running
        // still finishes, and its result is simply not reported.
        sGeneration++;
    }
}
