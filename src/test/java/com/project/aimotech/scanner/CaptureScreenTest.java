/*
 * Encodes a text as a 300×300 QR code, writes it to a temporary PNG and opens ScannerActivity with
 * the album option. It taps the album button and answers that button's activity-for-result with
 * the PNG's path, as the picker would. It then waits for the screen to finish with RESULT_OK and
 * the same text. The wait polls the main looper up to 500 times, 20 ms apart (about 10 s), and
 * stops as soon as the activity is finishing.
 */
package com.project.aimotech.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.scanner.ScannerActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's scanner screen, without camera frames, reads a code from a picture picked through its
 * album button and returns it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureScreenTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the PNG never outlives
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scannerReadsAPickedPictureAndReturnsItsCode() throws Exception {
        LibraryKit.init(RuntimeEnvironment.getApplication(), null);
        // Granted before the activity is built, so permission checks made during its setup already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True in the matrix marks a dark module; the loop copies it pixel for pixel, true to
        // black and false to white, so the picture holds nothing but the code.
        BitMatrix matrix = new QRCodeWriter().encode("https://label.test/item?id=42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the decoder reads exactly the pixels written above.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The extra turns the album entry on; setup() takes the activity through create, start and
        // resume before the tap.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent()
                .putExtra(ScannerActivity.KEY_SHOW_ALBUM, true)).setup().get();
        ViewGroup right = scanner.findViewById(R.id.ll_right);
        // The album button is taken to be the last child of ll_right; a view added after it there
        // would make this tap hit something else.
        right.getChildAt(right.getChildCount() - 1).performClick();
        // Reusing the started intent lets receiveResult answer with the request code the activity
        // itself asked with.
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The path goes in Matisse's selection-path extra, the same key the picker uses to return
        // its selection.
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://label.test/item?id=42",
                shadowOf(scanner).getResultIntent().getStringExtra(ScannerActivity.KEY_SCANN_RESULT));
    }
}
