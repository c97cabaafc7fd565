/*
 * Checks the launch path through GuideActivity. The launcher intent must open a three-page guide
 * whose start button shows only on the last page. Tapping start finishes the guide and opens
 * LoginActivity while no "userToken" is stored, or MainActivity once one is.
 */
package com.project.aimotech.phomemom110.main;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends AppFixture {

    private Activity startFromGuide() {
        Activity guide = AppHost.launch(AppHost.launcherIntent());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(AppHost.find("tv_start"));
        // Index 2 is the last of the adapter's three zero-based pages, and settle lets the page
        // change finish before "tv_start" is looked up.
        pager.setCurrentItem(2);
        AppHost.settle();
        assertTrue(AppHost.tap("tv_start"));
        assertTrue(guide.isFinishing());
        // Returns the screen that AppHost.follow gives for the finishing guide, so that each
        // caller can check which screen it is.
        return AppHost.follow(guide);
    }

    @Test
    public void startOpensLoginWithoutTokenAndMainWithOne() {
        assertTrue(startFromGuide() instanceof LoginActivity);

        // commit writes synchronously, so the second walk through the guide already sees the
        // token.
        sp().edit().putString("userToken", "t-1").commit();
        assertTrue(startFromGuide() instanceof MainActivity);
    }
}
