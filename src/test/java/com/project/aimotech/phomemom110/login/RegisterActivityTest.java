/*
 * Registers new accounts from the login screen, by phone and by email, each ending with a
 * successful sign-in. The phone test picks a region in the picker, started for a result, and first
 * checks its letter bar and its search. The email test shows that an existing account gets a
 * message and starts no screen. finishRegistration walks the shared steps: verification code from
 * the backend, password, then signing in on the login screen it returns to.
 */
package com.project.aimotech.phomemom110.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppFixture {

    private Activity login;

    @Before
    public void openRegister() {
        sp().edit().putBoolean("hasShowAgreement", true).commit();
        login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
        // Each test follows this tap itself to get the register screen.
        assertTrue(AppHost.tap("tv_register"));
    }

    private static void type(String idName, String text) {
        EditText edit = AppHost.find(idName);
        edit.setText(text);
        AppHost.settle();
    }

    /** Code from the stand-in, password, and back on the sign-in screen, where the account works. */
    private void finishRegistration(Activity register, String account) {
        assertTrue(AppHost.tap("btn_next_step"));
        Activity verify = AppHost.follow(register);
        assertTrue(verify instanceof VerifyCodeActivity);
        type("check_code", backend.lastCode(account));
        assertTrue(AppHost.tap("btn_confirm"));
        Activity password = AppHost.follow(verify);
        assertTrue(password instanceof SetPasswordActivity);
        type("et_password", "secret9");
        assertTrue(AppHost.tap("btn_confirm"));
        Activity signIn = AppHost.follow(password);
        assertTrue(signIn instanceof LoginActivity);

        type("et_account", account);
        type("et_password", "secret9");
        assertTrue(AppHost.tap("btn_login"));
        assertTrue(AppHost.until(signIn::isFinishing));
        assertTrue(AppHost.follow(signIn) instanceof MainActivity);
    }

    @Test
    public void registerByPhoneWithARegionFromThePicker() {
        Activity register = AppHost.follow(login);
        assertTrue(AppHost.tap("tv_selected_country_and_region"));
        Intent pick = AppHost.nextStarted();
        Activity regions = AppHost.launch(pick);

        // letter bar: the letter touched shows while the finger is down
        View bar = regions.findViewById(R.id.sidebar);
        TextView letter = regions.findViewById(R.id.tv_character);
        // The bar is split into 26 bands by integer division, and the touch lands 1 pixel into
        // band 20, counted from 0, which the test expects to show U. E.g. height 520 gives 520 /
        // 26 * 20 + 1 = 401.
        float y = bar.getHeight() / 26 * 20 + 1;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("U", letter.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        AppHost.settle();
        // The letter hides again once the finger lifts.
        assertEquals(View.GONE, letter.getVisibility());

        // search, then pick
        type("et_search", "Germ");
        // While a search is typed the letter bar is hidden, and only matching regions are listed.
        assertEquals(View.GONE, bar.getVisibility());
        assertNotNull(AppHost.findText("Germany"));
        assertTrue(AppHost.findText("Canada") == null);
        assertTrue(AppHost.tapText("Germany"));
        assertTrue(regions.isFinishing());
        // The picker finishes with its result, which is delivered to the register screen by hand.
        shadowOf(register).receiveResult(pick, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        AppHost.settle();
        // Picking Germany sets the area code to +49.
        assertEquals("+49", ((TextView) register.findViewById(R.id.tv_area_code)).getText().toString());

        type("et_phone", "1512345678");
        // Ten digits leave the next button disabled. Eleven enable it.
        assertFalse(register.findViewById(R.id.btn_next_step).isEnabled());
        type("et_phone", "15123456789");
        finishRegistration(register, "15123456789");
    }

    @Test
    public void registerByEmailAndAnExistingAccountGetsItsMessage() {
        register("old@example.com", "secret1");
        Activity register = AppHost.follow(login);
        assertTrue(AppHost.tapText(str(R.string.register_by_email)));
        assertEquals(View.VISIBLE, register.findViewById(R.id.cl_email_register).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.cl_phone_register).getVisibility());

        type("et_email", "old@example.com");
        assertTrue(AppHost.tap("btn_next_step"));
        // An account that already exists gets the user_exists toast and no verification screen is
        // started.
        assertEquals(str(R.string.user_exists), lastToast());
        assertTrue(AppHost.nextStarted() == null);

        type("et_email", "new@example.com");
        finishRegistration(register, "new@example.com");
    }
}
