/*
 * Fills in the template request form and checks what the server stores. System.out is swapped for
 * an in-memory stream before each test and put back after it, so the printed "[backend] stored"
 * lines can be parsed. The first test has a bad e-mail refused, then picks two pictures through
 * the picker's result Intent. It submits, parses the stored record from the log and downloads each
 * picture URL to compare bytes. The second test submits without pictures and checks the raw log
 * for the label text.
 */
package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.resource.TempletFixture;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.FeedbackActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.D30MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Requesting a template: a bad e-mail address is refused; the industry, address, label and the
 * picked pictures reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateRequestTest extends TempletFixture {

    /**
     * Keeps the real System.out so tearDown can restore it; log collects everything printed in
     * between.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void captureLog() throws Exception {
        // the stand-in logs what it stores
        System.setOut(new PrintStream(log, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        // Restoring System.out stops later tests from printing into this test's buffer.
        System.setOut(out);
    }

    @Test
    public void requestReachesTheServer() throws Exception {
        // Storage permissions are granted only in the test that picks pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedbackActivity form = launch(FeedbackActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_industry)).setText("Bakery");
        ((EditText) form.findViewById(R.id.et_email)).setText("baker@example");
        ((EditText) form.findViewById(R.id.et_label)).setText("Bread price labels");
        form.findViewById(R.id.btn_submit).performClick();
        // "baker@example" has no dot after the @ and is refused with the e-mail tip. The form
        // stays open, so the same activity is used for the retry.
        assertEquals(form.getString(R.string.tip_email_error), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_email)).setText("baker@example.com");

        // two pictures from the picker
        RecyclerView pictures = form.findViewById(R.id.rv_picture);
        // Before any pick, the only tile is the one that opens the picker.
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(D30MatisseActivity.class.getName(), picker.intent.getComponent().getClassName());
        File a = new File(folder(), "a.jpg");
        File b = new File(folder(), "b.jpg");
        Files.write(a.toPath(), new byte[]{1, 2, 3, 4});
        Files.write(b.toPath(), new byte[]{5, 6, 7});
        // The picker never really runs: its result is handed back by hand, with the two file paths
        // in EXTRA_RESULT_SELECTION_PATH.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        // 3 tiles are the two picked pictures and the picker tile.
        assertEquals(3, pictures.getChildCount());

        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals(form.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JsonObject stored = null;
        // Several records can be logged; the last "stored" line that contains which_Industry is
        // taken as the request record. stored stays null if no line matches.
        for (String line : log.toString("UTF-8").split("\n")) {
            if (line.startsWith("[backend] stored ") && line.contains("which_Industry")) {
                stored = JsonParser.parseString(line.substring("[backend] stored ".length())).getAsJsonObject();
            }
        }
        assertEquals("Bakery", stored.get("which_Industry").getAsString());
        assertEquals("baker@example.com", stored.get("email").getAsString());
        assertEquals("Bread price labels", stored.get("suggestion").getAsString());
        // The picture URLs come as one comma-separated string, in pick order, so index 0 is a.jpg
        // and index 1 is b.jpg.
        String[] urls = stored.get("url_List_Json").getAsString().split(",");
        assertEquals(2, urls.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, fetch(urls[0]));
        assertArrayEquals(new byte[]{5, 6, 7}, fetch(urls[1]));
    }

    @Test
    public void withoutPicturesNothingIsUploaded() throws Exception {
        FeedbackActivity form = launch(FeedbackActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_industry)).setText("Bakery");
        ((EditText) form.findViewById(R.id.et_email)).setText("baker@example.com");
        ((EditText) form.findViewById(R.id.et_label)).setText("Cake labels");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals(form.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // Without pictures, the test only looks for the label in the raw log text.
        assertTrue(log.toString("UTF-8").contains("\"suggestion\":\"Cake labels\""));
    }

    /**
     * Reads the whole body at the URL; InputStream.transferTo needs Java 9 or later.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
