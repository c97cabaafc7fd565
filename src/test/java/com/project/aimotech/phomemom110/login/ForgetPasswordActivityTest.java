/*
 * Resets a registered account's password through the forget-password flow and signs in with the
 * new one. The agreement flag is set first so the dialog does not cover the login screen. Each
 * step taps a button and follows the activity it starts: account, then verification code from the
 * backend, then the new password, then back to sign-in. Signing in with the new password must
 * finish login and open MainActivity.
 */
package com.project.aimotech.phomemom110.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends AppFixture {

    private static void type(String idName, String text) {
        ((EditText) AppHost.find(idName)).setText(text);
        // Settling after setText lets the screen react to the new text before the next tap.
        AppHost.settle();
    }

    @Test
    public void resetThePasswordAndSignInWithIt() {
        register("kim@example.com", "before1");
        sp().edit().putBoolean("hasShowAgreement", true).commit();
        Activity login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
        assertTrue(AppHost.tap("tv_forget_password"));
        Activity forget = AppHost.follow(login);
        assertTrue(forget instanceof ForgetPasswordActivity);

        type("et_account", "kim@example.com");
        assertTrue(AppHost.tap("btn_next_step"));
        Activity verify = AppHost.follow(forget);
        assertTrue(verify instanceof VerifyCodeActivity);
        // The code typed is the last one the backend issued for this account.
        type("check_code", backend.lastCode("kim@example.com"));
        assertTrue(AppHost.tap("btn_confirm"));
        Activity password = AppHost.follow(verify);
        type("et_password", "after12");
        assertTrue(AppHost.tap("btn_confirm"));
        Activity signIn = AppHost.follow(password);
        assertTrue(signIn instanceof LoginActivity);

        type("et_account", "kim@example.com");
        type("et_password", "after12");
        assertTrue(AppHost.tap("btn_login"));
        // Sign-in finishes after the backend replies, so the test polls for the login screen to
        // finish.
        assertTrue(AppHost.until(signIn::isFinishing));
        assertTrue(AppHost.follow(signIn) instanceof MainActivity);
    }
}
