/*
 * Walks the first-time path into the templates with Robolectric. The industry picker opens in
 * guide mode, two industries are tapped and Next is pressed, and the Intent it starts is then
 * launched as the offline home. The test reads the tab titles, then moves to the third tab and
 * checks the order of the cloud tab's groups, with the picked industries ahead of the rest.
 */
package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.resource.TempletFixture;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.CloudFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.ExpandSortAdapter;
import com.project.aimotech.phomemom110.setting.industry.SelectIndustryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first visit to the templates: industries are picked in guide mode, then the template home
 * opens with its tabs and the picked industries first in the cloud tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateHomeTest extends TempletFixture {

    @Test
    public void industriesFirstThenTheOfflineHome() {
        // The "Guide" extra set to true opens the picker in guide mode, where Next leads on to a
        // home screen.
        SelectIndustryActivity select = launch(SelectIndustryActivity.class, new Intent().putExtra("Guide", true));
        RecyclerView industries = select.findViewById(R.id.rv_industry);
        // The three industries load asynchronously, so the taps wait until all three rows are laid
        // out.
        waitFor(() -> industries.getChildCount() == 3);
        // Food is tapped before Office, yet the cloud tab later lists Office, Food, then the
        // unpicked Retail.
        row(industries, R.id.tv_name, "Food").performClick();
        row(industries, R.id.tv_name, "Office").performClick();
        select.findViewById(R.id.btn_next).performClick();
        // The next screen is checked only once the picker is finishing, after Next has started it.
        waitFor(() -> select.isFinishing());
        // signed out: the offline home
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(OfflineHomeActivity.class.getName(), next.getComponent().getClassName());

        // The home is launched with the picker's own Intent, so any extras the picker set carry
        // over.
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, next);
        TabLayout tabs = home.findViewById(R.id.tl_title);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Saved", "Downloaded", "Library"), titles);
        ((ViewPager) home.findViewById(R.id.vp_templet)).setCurrentItem(2);
        // Idling lets the ViewPager create the third page before CloudFragment's view is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View cloud = fragmentView(home, CloudFragment.class);
        ExpandableListView sorts = cloud.findViewById(R.id.elv_sort);
        // Groups arrive asynchronously; three groups means all three industries are present before
        // their order is read.
        waitFor(() -> sorts.getExpandableListAdapter().getGroupCount() == 3);
        ExpandSortAdapter adapter = (ExpandSortAdapter) sorts.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(adapter.getGroup(i).name);
        }
        // the picked industries first
        assertEquals(Arrays.asList("Office", "Food", "Retail"), names);
    }
}
