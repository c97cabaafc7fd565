/*
 * Checks the agreement dialog on the login screen. Its two links start AgreementActivity with
 * types 101 and 103. Declining shows a toast, keeps the dialog open and stores nothing. Accepting
 * closes it and stores hasShowAgreement, so a later launch no longer shows it. AppFixture supplies
 * the preferences, strings and last toast.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Intent;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest extends AppFixture {

    @Test
    public void agreementShowsOnceUntilAccepted() {
        AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
        assertNotNull(AppHost.find("tv_user_agreement"));

        assertTrue(AppHost.tap("tv_user_agreement"));
        Intent page = AppHost.nextStarted();
        assertEquals(AgreementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(101, page.getIntExtra("type", 0));
        assertTrue(AppHost.tap("tv_privacy_policy"));
        assertEquals(103, AppHost.nextStarted().getIntExtra("type", 0));

        assertTrue(AppHost.tap("btn_negative"));
        assertEquals(str(R.string.continue_use_app_tip), lastToast());
        assertNotNull(AppHost.find("tv_user_agreement"));
        // Declining must leave the preference key absent, not set to false.
        assertTrue(sp().getAll().get("hasShowAgreement") == null);

        assertTrue(AppHost.tap("btn_positive"));
        assertNull(AppHost.find("tv_user_agreement"));
        assertTrue(sp().getBoolean("hasShowAgreement", false));

        // A second launch reads the stored flag, so the dialog must not appear.
        AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
        assertNull(AppHost.find("tv_user_agreement"));
    }
}
