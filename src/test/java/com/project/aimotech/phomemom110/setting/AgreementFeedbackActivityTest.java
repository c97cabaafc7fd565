/*
 * Drives the feedback screen end to end under Robolectric. It signs in, reaches the screen from
 * the settings tab, and fills in the type, text, two pictures and a printer. It then submits and
 * checks that the request carried each of them. The request is read back from System.out, which is
 * redirected only around the submit tap and restored in a finally block, so a failed assertion
 * cannot leave console output captured for later tests.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.setting.feedback.AgreementFeedbackActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementFeedbackActivityTest extends AppFixture {

    @Test
    public void textTypePicturesAndPrinterReachTheServer() throws Exception {
        signIn();
        Activity main = openMain();
        assertTrue(AppHost.tap("rb_setting"));
        ((RecyclerView) main.findViewById(R.id.rv_setting)).scrollToPosition(6);
        // The settings list is scrolled to position 6 and then settled, so rows below the first
        // screen are laid out before openSetting looks for an entry by its text.
        AppHost.settle();
        Activity setting = openSetting(main, R.string.setting);
        assertTrue(AppHost.tapText(str(R.string.feedback)));
        Activity feedback = AppHost.follow(setting);
        assertTrue(feedback instanceof AgreementFeedbackActivity);

        View submit = feedback.findViewById(R.id.btn_submit);
        assertTrue(AppHost.tap("radiobutton_advise"));
        // With only a type chosen the button stays disabled, so submitting needs content text as
        // well as a type.
        assertFalse(submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The cutter jams");
        // Typing text is enough to enable it, so the button follows the content field as it
        // changes.
        assertTrue(submit.isEnabled());

        // two pictures from the picker
        RecyclerView pictures = feedback.findViewById(R.id.rv_img_list);
        // The first cell of the picture list opens the picker; nextStarted returns that intent so
        // receiveResult can answer the same request.
        pictures.getChildAt(0).findViewById(R.id.iv_img).performClick();
        Intent pick = AppHost.nextStarted();
        ArrayList<String> paths = new ArrayList<>();
        // Each file holds its own name as bytes, so both pictures exist, are non-empty and differ,
        // and their names can be found in the request later.
        for (String name : new String[]{"a.png", "b.png"}) {
            File png = new File(folder.getRoot(), name);
            try (FileOutputStream out = new FileOutputStream(png)) {
                out.write(name.getBytes());
            }
            paths.add(png.getPath());
        }
        // The result comes back in the shape Matisse uses, a string list under its selection-path
        // extra.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        AppHost.settle();

        // the printer: a tap on the name wheel picks the row shown, confirm takes it
        assertTrue(AppHost.tap("ll_select_printer"));
        View wheel = AppHost.find("loopview_name");
        // Down and up share one time and one point, x 10 at half the wheel's height, so no
        // movement is seen and the gesture counts as a tap, not a fling.
        long now = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        AppHost.settle();
        assertTrue(AppHost.tap("btn_positive"));
        String printer = ((TextView) feedback.findViewById(R.id.tv_selected_printer_name)).getText().toString();
        // A non-empty name shows that confirm copied the wheel's row into the form; the same text
        // is then expected as the request's connect value.
        assertFalse(printer.isEmpty());

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush is on, so everything printed during submit is in the buffer when it is read.
        System.setOut(new PrintStream(log, true));
        try {
            assertTrue(AppHost.tap("btn_submit"));
            assertTrue(AppHost.until(feedback::isFinishing));
        } finally {
            System.setOut(out);
        }
        // The toast is checked only after System.out is restored.
        assertEquals(str(R.string.submit_success), lastToast());
        String stored = log.toString();
        // suggestType 1 is what this test expects for the advise option; the buffer itself is the
        // failure message, so a miss shows what was sent.
        assertTrue(stored, stored.contains("\"suggestType\":\"1\"") && stored.contains("\"connect\":\"" + printer + "\"")
                && stored.contains("\"suggestion\":\"The cutter jams\"") && stored.contains("a.png") && stored.contains("b.png"));
    }
}
