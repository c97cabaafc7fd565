/*
 * Writes PNG pictures to a temporary folder and hands them to QrcodeUtil.analyzeBitmap with a
 * Result that records which callback fired. The test starts one read and cancels it at once, then
 * starts a read of a blank picture and waits for it to fail. The blank read's wait is the time the
 * cancelled read had to report, so its fields are checked only afterwards.
 */
package com.project.aimotech.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.project.aimotech.scanner.util.CodeUtil;
import com.project.aimotech.scanner.util.QrcodeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * QrcodeUtil.analyzeBitmap, which ScannerActivity runs on a picked picture: a read cancelled by
 * CodeUtil.cancelAnalyze reports nothing and a picture without a code fails (the read itself is
 * in CaptureScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPictureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A null content leaves the picture plain white and ignores format. Otherwise
     * MultiFormatWriter picks the encoder from format and only dark modules are painted over the
     * white. newFile() picks a unique name, so repeated calls never collide.
     */
    private String picture(String content, BarcodeFormat format, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (content != null) {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The callbacks only set fields, so a callback that never fires leaves text null and failed
     * false.
     */
    private static class Result implements QrcodeUtil.AnalyzeBitmapCallbackInterface {
        String text;
        boolean failed;

        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            text = result;
        }

        @Override
        public void onAnalyzeFailed() {
            failed = true;
        }

        Result await() throws InterruptedException {
            // Stops at the first callback or after 500 rounds of 20 ms (about 10 s). It returns
            // this either way, so callers must check the fields rather than rely on a callback
            // having come.
            for (int i = 0; i < 500 && text == null && !failed; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Test
    public void cancelledReadsStaySilentAndBlankPicturesFail() throws Exception {
        Result cancelled = new Result();
        QrcodeUtil.analyzeBitmap(picture("gone", BarcodeFormat.QR_CODE, 200, 200), cancelled);
        // The cancel follows the start directly, before any looper idling, so the cancelled read
        // has had no chance to deliver.
        CodeUtil.cancelAnalyze();
        Result blank = new Result();
        QrcodeUtil.analyzeBitmap(picture(null, null, 200, 200), blank);
        // A white picture holds no code, so the read must end in onAnalyzeFailed rather than stay
        // silent.
        assertEquals(true, blank.await().failed);
        assertNull(cancelled.text);
        assertEquals(false, cancelled.failed);
    }
}
