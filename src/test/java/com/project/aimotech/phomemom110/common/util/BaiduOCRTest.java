/*
 * Renders lines of text into a bitmap, saves it as pic.jpg in the app's files directory and runs
 * BaiduOCR.recognize on it, handing back the listener's answer. Native graphics mode makes the
 * canvas draw real glyph pixels. The listener puts either the recognized text or "error" into a
 * one-slot queue, and the test thread waits on that queue.
 */
package com.project.aimotech.phomemom110.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduOCRTest {

    /** Draws the lines black on white into the picture the camera leaves, then recognizes it. */
    private String recognize(String... lines) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Height grows by 70 px per line: two lines give 80 + 140 = 220 px, and no lines give an
        // 80 px blank picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 80 + 70 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            // Baselines at 90 + 70 * i, so two lines sit at 90 and 160, both inside the 220 px
            // height.
            canvas.drawText(lines[i], 40, 90 + 70 * i, paint);
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "pic.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With room for one answer, add throws IllegalStateException if a second callback arrives
        // while the first is still queued.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        BaiduOCR.recognize(context, new BaiduOCR.RecognizeResultListener() {
            @Override
            public void onResult(String string) {
                result.add(string);
            }

            @Override
            public void onError() {
                // Turning an error into the text "error" makes a failed recognition show up in the
                // assertion message.
                result.add("error");
            }
        });
        // poll returns null after 60 seconds without an answer, which then fails the equality
        // check.
        return result.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void recognizesPrintedLinesAndNothingOnABlankPicture() throws Exception {
        // Each recognized line comes back ending in a newline, and a blank picture gives an empty
        // string.
        assertEquals("HELLO WORLD\nLabel 2024\n", recognize("HELLO WORLD", "Label 2024"));
        assertEquals("", recognize());
    }
}
