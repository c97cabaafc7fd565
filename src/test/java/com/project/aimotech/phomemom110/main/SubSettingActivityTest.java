/*
 * Checks where each settings row leads. Rows on the settings tab are tapped by their text, and
 * each started intent is matched by component class. The intent for the "setting" row is then
 * launched to check the agreement, feedback and switch-server rows. Last, ServerActivity is
 * launched, the first server picked, and both the toast and the stored index checked.
 */
package com.project.aimotech.phomemom110.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.AgreementActivity;
import com.project.aimotech.phomemom110.setting.LabelPropertyActivity;
import com.project.aimotech.phomemom110.setting.TutorialActivity;
import com.project.aimotech.phomemom110.setting.feedback.AgreementFeedbackActivity;
import com.project.aimotech.phomemom110.setting.history.PrintHistoryActivity;
import com.project.aimotech.phomemom110.setting.industry.SelectIndustryActivity;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.phomemom110.setting.property.PropertyListActivity;
import com.project.aimotech.phomemom110.setting.server.ServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the settings tab and of its "setting" screen, and the server choice. */
@RunWith(RobolectricTestRunner.class)
public class SubSettingActivityTest extends AppFixture {

    /**
     * Taps the row showing this string resource and returns the intent that the tap started.
     */
    private static Intent open(int row) {
        assertTrue(AppHost.tapText(str(row)));
        return AppHost.nextStarted();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        placePrinter();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        Activity main = openMain();
        assertTrue(AppHost.tap("rb_setting"));
        assertOpens(PrinterListActivity.class, open(R.string.printer));
        assertOpens(PrintHistoryActivity.class, open(R.string.history));
        assertOpens(LabelPropertyActivity.class, open(R.string.label_property));
        assertOpens(PropertyListActivity.class, open(R.string.property));
        assertOpens(SelectIndustryActivity.class, open(R.string.select_industry));
        assertOpens(TutorialActivity.class, open(R.string.tutorial));
        ((RecyclerView) main.findViewById(R.id.rv_setting)).scrollToPosition(6);
        AppHost.settle();
        Intent setting = open(R.string.setting);
        assertOpens(SubSettingActivity.class, setting);

        // Launching the recorded intent makes the sub-setting screen current for the next taps.
        AppHost.launch(setting);
        Intent agreement = open(R.string.user_agreement_text);
        assertOpens(AgreementActivity.class, agreement);
        // Both agreement rows open AgreementActivity and differ only in the "type" extra, 101 here
        // and 103 next. The default 0 would mean the extra was missing.
        assertEquals(101, agreement.getIntExtra("type", 0));
        assertEquals(103, open(R.string.privacy_agreement_text).getIntExtra("type", 0));
        assertOpens(AgreementFeedbackActivity.class, open(R.string.feedback));
        Intent server = open(R.string.switch_server);
        assertOpens(ServerActivity.class, server);

        AppHost.launch(server);
        String[] servers = AppHost.app().getResources().getStringArray(R.array.server_name);
        // The first entry of the "server_name" array is found by its shown text.
        assertTrue(AppHost.tapText(servers[0]));
        assertEquals(str(R.string.set_server_success), lastToast());
        // The default -1 would mean nothing was written, so 0 shows the first server's index was
        // stored in the "Server" preferences.
        assertEquals(0, AppHost.app().getSharedPreferences("Server", Context.MODE_PRIVATE).getInt("Index", -1));
    }
}
