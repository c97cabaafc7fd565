/*
 * Signs in on the login screen against accounts registered through AppFixture. The setup stores
 * the agreement flag so the dialog stays away, then launches LoginActivity. A correct password
 * finishes login, opens MainActivity and saves userToken. A simulated restart must restore that
 * token into UniRequestInterceptor. A wrong password shows the error toast and stores no token,
 * and skip login goes straight to MainActivity.
 */
package com.project.aimotech.phomemom110.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppFixture {

    private Activity login;

    @Before
    public void openLogin() {
        sp().edit().putBoolean("hasShowAgreement", true).commit();
        login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
    }

    private void enter(String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The login button must be enabled once both fields are filled, or the tap below would do
        // nothing.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(AppHost.tap("btn_login"));
    }

    @Test
    public void passwordLoginReachesMainAndTheTokenSurvivesARestart() {
        register("ann@example.com", "secret1");
        enter("ann@example.com", "secret1");
        assertTrue(AppHost.until(login::isFinishing));
        assertTrue(AppHost.follow(login) instanceof MainActivity);
        String token = sp().getString("userToken", "");
        assertFalse(token.isEmpty());

        // a restart: the process comes back empty and the application starts again
        UniRequestInterceptor.token = "";
        // Clearing the static token and calling the application's onCreate again stands for a
        // fresh process. The token must come back from the stored preference.
        AppHost.app().onCreate();
        assertEquals(token, UniRequestInterceptor.token);
    }

    @Test
    public void wrongPasswordShowsTheError() {
        register("bob@example.com", "secret1");
        enter("bob@example.com", "wrong-1");
        // The error toast comes after the backend replies, so the test polls for it.
        assertTrue(AppHost.until(() -> str(R.string.login_password_error).equals(lastToast())));
        assertFalse(login.isFinishing());
        // A failed login must leave the stored token empty.
        assertEquals("", sp().getString("userToken", ""));
    }

    @Test
    public void skipLoginReachesMain() {
        assertTrue(AppHost.tap("btn_skip_login"));
        assertTrue(AppHost.follow(login) instanceof MainActivity);
    }
}
