/*
 * Covers the settings tab of the main screen. One test signs in, opens the tab, checks the account
 * text, the hidden name view and the toolbar title, then logs out through the confirm dialog.
 * Logging out must reach LoginActivity with both the stored and the interceptor token emptied. The
 * other test holds back io-scheduled work on a TestScheduler until main has finished. It then
 * checks that the late user-info reply leaves the name view untouched.
 */
package com.project.aimotech.phomemom110.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends AppFixture {

    @Test
    public void showsTheSignedInAccountAndLogsOut() {
        // signIn returns the account text that the tab is expected to show.
        String account = signIn();
        Activity main = openMain();
        assertTrue(AppHost.tap("rb_setting"));
        // Polled, because the account text is filled in only after the tab loads.
        assertTrue(AppHost.until(() -> account.equals(
                ((TextView) main.findViewById(R.id.tv_account)).getText().toString())));
        // the stand-in keeps no name: the account takes its place
        assertEquals(View.GONE, main.findViewById(R.id.tv_name).getVisibility());
        assertEquals(str(R.string.profile), ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());

        assertTrue(AppHost.tap("iv_logout"));
        // Logging out asks first; "btn_positive" confirms.
        assertTrue(AppHost.tap("btn_positive"));
        assertTrue(main.isFinishing());
        assertTrue(AppHost.follow(main) instanceof LoginActivity);
        // The default "x" would come back if the key were missing, so "" shows the token was
        // written as an empty string.
        assertEquals("", sp().getString("userToken", "x"));
        assertEquals("", UniRequestInterceptor.token);
    }

    @Test
    public void ignoresTheUserInfoThatComesAfterTheUserLeft() {
        signIn();
        Activity main = openMain();
        TextView name = main.findViewById(R.id.tv_name);
        // the user info is asked for, but its answer comes only after the main screen is gone
        TestScheduler io = new TestScheduler();
        // From here, calls to Schedulers.io() get the TestScheduler, so io work queued by the tap
        // waits until triggerActions. It must be installed before the tap, and reset in finally so
        // the handler never leaks into other tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            assertTrue(AppHost.tap("rb_setting"));
            main.finish();
            AppHost.settle();
        } finally {
            RxJavaPlugins.reset();
        }
        // Releases the held io work only after main has finished; settle then delivers whatever
        // that work posted to the main thread.
        io.triggerActions();
        AppHost.settle();
        // VISIBLE is the view's state before any reply, so the late answer did not change it.
        assertEquals(View.VISIBLE, name.getVisibility());
    }
}
