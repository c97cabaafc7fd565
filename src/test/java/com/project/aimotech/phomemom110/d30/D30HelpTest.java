/*
 * Robolectric tests that drive the help, feedback and about screens through their views and check
 * the intents, dialogs, toasts and HTTP answers they produce. Each test launches an activity,
 * clicks views by id, and reads what was started from the Robolectric shadows.
 * getNextStartedActivity consumes the intent it returns, so each check must come right after the
 * click that causes it. Whether signIn ran first decides where the feedback entry leads: signed
 * in, it opens FeedBackActivity; signed out, the tutorial screen finishes and the login screen is
 * started.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.ui.my.AboutActivity;
import com.project.aimotech.phomemom110.d30.ui.my.help.D30TutorialActivity;
import com.project.aimotech.phomemom110.d30.ui.my.help.feedback.FeedBackActivity;
import com.project.aimotech.phomemom110.d30.ui.my.user.UserActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.D30MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30HelpTest extends D30Fixture {

    /**
     * Starts the tutorial screen with an explicit intent; both tests that begin on it share this.
     */
    private static D30TutorialActivity tutorial() {
        return launch(D30TutorialActivity.class, new Intent(app(), D30TutorialActivity.class));
    }

    @Test
    public void helpShowsTheTutorialDialsAndLeadsToFeedback() throws Exception {
        // Signing in against the fixture's backend first makes the feedback tap below open the
        // form, not the login screen as in signedOutFeedbackLeavesForTheLoginScreen.
        signIn(backend);
        D30TutorialActivity help = tutorial();
        // Robolectric's WebView only records the URL it is asked to load, so the test fetches that
        // URL itself and expects a 200 answer whose body holds an HTML tag.
        String url = shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }

        click(help, R.id.tv_customer_service);
        // The customer-service tap first shows a confirm dialog; only its positive button starts
        // the dial intent checked next.
        ShadowDialog.getLatestDialog().findViewById(com.project.aimotech.basicres.R.id.btn_positive).performClick();
        // Consuming this intent here leaves only the activity started by the feedback tap for the
        // check below.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4005550100", dial.getDataString());

        click(help, R.id.tv_feedback);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutFeedbackLeavesForTheLoginScreen() {
        D30TutorialActivity help = tutorial();
        click(help, R.id.tv_feedback);
        // Without signIn the feedback tap finishes the help screen. The login screen lives outside
        // this package, so it is matched by class name.
        assertTrue(help.isFinishing());
        assertEquals("com.project.aimotech.phomemom110.login.LoginActivity", nextScreen());
    }

    @Test
    public void feedbackWithAPictureReachesTheBackend() throws Exception {
        signIn(backend);
        // Storage permissions are granted before launch, the state in which the picture tile below
        // is expected to start the picker.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedBackActivity feedback = launch(FeedBackActivity.class, new Intent(app(), FeedBackActivity.class));
        // Submit stays disabled while the content box is empty, and typing enables it.
        assertFalse(feedback.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The cover alert shows twice");
        assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
        // The counter shows typed length over 500: "The cover alert shows twice" is 27 characters,
        // so it reads 27/500.
        assertEquals("27/500", ((TextView) feedback.findViewById(R.id.tv_font_count)).getText().toString());
        ((EditText) feedback.findViewById(R.id.et_contact_number)).setText("user@example.com");

        RecyclerView pictures = feedback.findViewById(R.id.rv_img_list);
        // Row 0 of the image list is tapped only once its view holder is laid out; the tap must
        // start D30MatisseActivity for a result.
        until(() -> pictures.findViewHolderForAdapterPosition(0) != null);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(D30MatisseActivity.class.getName(), pick.getComponent().getClassName());
        // A real 40x40 PNG is written to the temporary folder, so the path returned as the
        // selection points at a readable image.
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Returns the photo's path as if the picker ended with RESULT_OK, under the Matisse extra
        // for selected paths.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // One picture out of a limit of four reads (1/4).
        assertEquals("(1/4)", ((TextView) feedback.findViewById(R.id.imageCountView)).getText().toString());

        click(feedback, R.id.btn_submit);
        // After submit the form finishes on success, and the last toast must be the submit-success
        // text.
        until(feedback::isFinishing);
        assertEquals(str(feedback, R.string.d30_submit_success), lastToast());
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreements() {
        // Launched without signIn; the about path below does not need a session.
        UserActivity user = launch(UserActivity.class, new Intent(app(), UserActivity.class));
        RecyclerView menu = user.findViewById(R.id.rv_menu);
        // Row 5 of the user menu opens AboutActivity, which follow then picks up from the started
        // intent.
        until(() -> menu.findViewHolderForAdapterPosition(5) != null);
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        AboutActivity about = follow(user, AboutActivity.class);
        // The version text is compared with a fixed string, so this check has to change whenever
        // the app's version name does.
        assertEquals("V2.2.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.tv_private_policy);
        // The agreement start is read from the application's shadow, not from the about
        // activity's.
        Intent agreement = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.project.aimotech.phomemom110.login.AgreementActivity", agreement.getComponent().getClassName());
        // The privacy-policy link passes type 103. Because getIntExtra defaults to 0 here, a
        // missing extra fails the check.
        assertEquals(103, agreement.getIntExtra("type", 0));
    }
}
