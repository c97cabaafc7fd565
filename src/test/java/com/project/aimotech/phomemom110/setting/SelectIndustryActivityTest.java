/*
 * Stores one industry, opens the industry picker from settings, checks that the stored choice is
 * preselected, then replaces it and confirms. The table is read back afterwards. checked() locates
 * a row by its label text and reads the checkbox in that text's parent view, so it only works once
 * the row is on screen.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.widget.CheckBox;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.dao.UserIndustryDao;
import com.project.aimotech.phomemom110.db.table.UserIndustryDo;
import com.project.aimotech.phomemom110.setting.industry.SelectIndustryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectIndustryActivityTest extends AppFixture {

    private static boolean checked(String industry) {
        // findText returns null for text not shown, so this is only called after until has seen
        // the row.
        return ((CheckBox) ((android.view.View) AppHost.findText(industry).getParent()).findViewById(R.id.cb_check)).isChecked();
    }

    @Test
    public void theSavedChoiceIsPreselectedAndConfirmSavesTheNewOne() throws Exception {
        UserIndustryDao industries = AppDatabase.getInstance(AppHost.app()).userIndustryDao();
        db(() -> {
            // Stored before the screen opens, as id 1 named Retail.
            industries.insertAll(Collections.singletonList(new UserIndustryDo(1, "Retail")));
            return null;
        });
        signIn();
        Activity select = openSetting(openMain(), R.string.select_industry);
        assertTrue(select instanceof SelectIndustryActivity);
        // Waits for the list to load and for Retail to come up checked from the table.
        assertTrue(AppHost.until(() -> AppHost.findText("Food") != null && checked("Retail")));
        assertFalse(checked("Food"));

        // Tapping Retail clears it and tapping Food selects it. The single saved id 3 shows Retail
        // was removed and Food is stored under id 3.
        assertTrue(AppHost.tapText("Retail"));
        assertTrue(AppHost.tapText("Food"));
        assertTrue(AppHost.tap("btn_next"));
        assertTrue(AppHost.until(select::isFinishing));
        // The DAO's result is read with blockingGet inside db(...).
        List<Long> saved = db(() -> industries.getAll().blockingGet());
        assertEquals(Collections.singletonList(3L), saved);
    }
}
