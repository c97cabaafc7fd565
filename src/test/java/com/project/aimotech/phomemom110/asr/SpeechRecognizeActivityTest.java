/*
 * Drives the speech-input screen under Robolectric with the recognizer reading its audio from a
 * WAV file named by a system property. One test synthesizes a spoken phrase into that file and
 * checks that it lands at the cursor and comes back as the screen's result. The other sets no file
 * and expects the no-sound toast with the text box left empty. talk presses and releases the
 * hold-to-talk button, then pumps the main looper so the recognizer's posted callbacks run.
 */
package com.project.aimotech.phomemom110.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.asr.MyRecognizer;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.phomemom110.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The library must be initialised with the Robolectric application before any activity is
        // built.
        LibraryKit.init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // Clearing the property after each test keeps the silent test from picking up a file set
        // by an earlier test.
        System.clearProperty(MyRecognizer.MICROPHONE_WAV);
    }

    /** Presses and releases the hold-to-talk button, then idles until the condition holds. */
    private static void talk(Activity activity, BooleanSupplier done) throws Exception {
        TextView button = activity.findViewById(R.id.btn_begin_speech);
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, and the UP event is stamped 500 ms later, so the press
        // looks like it lasted half a second.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        // At most 1200 rounds of 50 ms, about 60 seconds; the loop asserts nothing itself, so a
        // condition that never holds shows up as the caller's failed assertion.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            // Idling runs work posted to the main thread; the sleep gives the background
            // recognition time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void speechIsInsertedAtTheCursorAndSaved() throws Exception {
        File wav = new File(folder.getRoot(), "microphone.wav");
        // Needs espeak-ng on the path; it writes the phrase in a US English voice straight into
        // the WAV file.
        Process espeak = new ProcessBuilder("espeak-ng", "-v", "en-us", "-w", wav.getPath(),
                "see you tomorrow").start();
        // A missing or failing synthesizer fails here instead of as a puzzling recognition result
        // later.
        assertEquals(0, espeak.waitFor());
        System.setProperty(MyRecognizer.MICROPHONE_WAV, wav.getPath());
        SpeechRecognizeActivity activity =
                Robolectric.buildActivity(SpeechRecognizeActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        // The cursor sits between the brackets, so text inserted at the cursor gives "[see you
        // tomorrow]", while text appended at the end would give "[]see you tomorrow".
        content.setText("[]");
        content.setSelection(1);

        // Any length beyond the two brackets means recognized text has arrived.
        talk(activity, () -> content.getText().length() > 2);

        assertEquals("[see you tomorrow]", content.getText().toString());
        ((ViewGroup) activity.findViewById(R.id.ll_right)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The result intent carries the edited text, brackets included, under KEY_RESULT.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[see you tomorrow]",
                shadowOf(activity).getResultIntent().getStringExtra(SpeechRecognizeActivity.KEY_RESULT));
    }

    @Test
    public void withoutSpeechItSaysNoneWasHeard() throws Exception {
        SpeechRecognizeActivity activity =
                Robolectric.buildActivity(SpeechRecognizeActivity.class).setup().get();

        talk(activity, () -> ShadowToast.getLatestToast() != null);

        // The toast uses its own layout, so the message is read from its tv_text view.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals(activity.getString(R.string.no_sound_detected), message.getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
    }
}
