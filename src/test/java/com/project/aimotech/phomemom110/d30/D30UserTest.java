/*
 * Robolectric tests of the D30 user page, which is opened from the editor's mine button. Signed
 * out, the name row shows the login string and opens the login screen. Signed in, the menu rows
 * set print density and language, and the logout button empties the stored token. The helpers open
 * the page, wait for a menu row to be bound, and press an option in the newest dialog. click,
 * follow, until, settle, signIn, backend, nextScreen, str and app are inherited from D30Fixture. A
 * language change restarts the editor and clears the task, so pickLanguage follows that restart
 * into a fresh user page before it reads the translated labels.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.my.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30UserTest extends D30Fixture {
    /**
     * The login activity is matched by its class name against nextScreen(), so the test needs no
     * reference to that class.
     */
    private static final String LOGIN = "com.project.aimotech.phomemom110.login.LoginActivity";

    private static UserActivity userPage() {
        return userPage(editor());
    }

    /**
     * The click on mineView starts the user page from the editor, and follow is handed the editor
     * and UserActivity.class to get the screen that the click opened.
     */
    private static UserActivity userPage(D30EditorActivity editor) {
        click(editor, R.id.mineView);
        return follow(editor, UserActivity.class);
    }

    private static View menu(UserActivity user, int row) {
        RecyclerView menu = user.findViewById(R.id.rv_menu);
        // findViewHolderForAdapterPosition returns null until the row is laid out and bound, so
        // the wait comes first; without it the next line would throw a NullPointerException. The
        // tests use row 3 for density and row 4 for language.
        until(() -> menu.findViewHolderForAdapterPosition(row) != null);
        return menu.findViewHolderForAdapterPosition(row).itemView;
    }

    private static void pick(int optionId) {
        // This reads the most recently shown dialog, so it only works after the click that opens
        // that dialog; settle lets the work the option starts finish before anything is asserted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(optionId).performClick();
        settle();
    }

    @Test
    public void signedOutTheNameAsksToLogIn() {
        UserActivity user = userPage();
        assertEquals(str(user, R.string.login), ((TextView) user.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, user.findViewById(R.id.btn_logout).getVisibility());
        user.findViewById(R.id.tv_name).performClick();
        assertEquals(LOGIN, nextScreen());
    }

    @Test
    public void signedInSetsDensityAndLanguageAndLogsOut() {
        UserInfo info = signIn(backend);
        UserActivity user = userPage();
        TextView name = user.findViewById(R.id.tv_name);
        // The name switches from the login text to the mobile number only after the user info
        // loads, so waiting here keeps the test from reading the placeholder.
        until(() -> info.getMobile().contentEquals(name.getText()));

        menu(user, 3).performClick();
        pick(R.id.tv_strong);
        // The default 2 is returned only when the key is absent, so reading 1 shows that the
        // strong option wrote its value.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getInt("KEY_PRINT_CONCENTRATION", 2));
        assertEquals(str(user, R.string.d30_strong), ((TextView) menu(user, 3).findViewById(R.id.tv_extra_info)).getText().toString());

        menu(user, 4).performClick();
        pick(R.id.tv_simplified_chinese);
        assertEquals(17, PreferenceManager.getDefaultSharedPreferences(app()).getInt("KEY_LANGUAGE", 0));
        assertEquals("zh", user.getResources().getConfiguration().locale.getLanguage());
        // The language change restarts the editor with FLAG_ACTIVITY_CLEAR_TASK among its flags,
        // which is checked bit by bit.
        Intent restart = shadowOf(user).getNextStartedActivity();
        assertEquals(D30EditorActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        user.findViewById(R.id.btn_logout).performClick();
        // Logout first asks for confirmation, and the positive button of that dialog lives in the
        // basicres resources.
        pick(com.project.aimotech.basicres.R.id.btn_positive);
        assertEquals("", UniRequestInterceptor.token);
        // The default "x" makes the check pass only if userToken is present and empty; a removed
        // key would return "x" and fail.
        assertEquals("", app().getSharedPreferences("basic_info_sp", 0).getString("userToken", "x"));
        assertTrue(user.isFinishing());
        assertEquals(LOGIN, nextScreen());
    }

    /** Picks a language on the user page and opens the user page of the editor it restarts. */
    private static UserActivity pickLanguage(UserActivity user, int optionId, String... texts) {
        menu(user, 4).performClick();
        pick(optionId);
        // The language pick restarts the editor, so the labels are read from the new editor and
        // from the user page opened from it, never from the old page.
        D30EditorActivity editor = follow(user, D30EditorActivity.class);
        UserActivity next = userPage(editor);
        // Five labels are joined with single spaces in the order connect state, history, save,
        // language row name, language row value, and compared with the texts joined the same way;
        // for example "Not connected History Save Language English".
        assertEquals(String.join(" ", texts), ((TextView) editor.findViewById(R.id.btn_connect_state)).getText()
                + " " + ((TextView) editor.findViewById(R.id.historyView)).getText()
                + " " + ((TextView) editor.findViewById(R.id.saveView)).getText()
                + " " + ((TextView) menu(next, 4).findViewById(R.id.tv_name)).getText()
                + " " + ((TextView) menu(next, 4).findViewById(R.id.tv_extra_info)).getText());
        return next;
    }


    @Test
    public void showsTheLanguageChosen() {
        // Each call returns the restarted user page, and the next language is picked on that page,
        // so the three checks run in a chain.
        UserActivity user = pickLanguage(userPage(), R.id.tv_simplified_chinese, "未连接", "历史记录", "保存", "语言", "简体中文");
        user = pickLanguage(user, R.id.tv_traditional_chinese, "未連接", "歷史記錄", "儲存", "語言", "繁體中文");
        pickLanguage(user, R.id.tv_english, "Not connected", "History", "Save", "Language", "English");
    }
}
