/*
 * Seeds the template table and checks print history paging, date filtering, opening a label in the
 * editor, and deleting selected or all-but-one labels. The rows are written through the DAO inside
 * db(...) before sign-in, so the history screen finds them on its first load. stored() reads every
 * id back, history and saved alike, so the delete tests can see which rows survived.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.dao.TempletDao;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.setting.history.PrintHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrintHistoryActivityTest extends AppFixture {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private TempletDao dao;
    private Activity history;
    private RecyclerView rows;

    /** Six labels printed today, five ten days ago, and one saved template (no history). */
    @Before
    public void printedLabels() throws Exception {
        dao = AppDatabase.getInstance(AppHost.app()).templetDao();
        long now = System.currentTimeMillis();
        db(() -> {
            for (int i = 0; i < 11; i++) {
                // The eleven history rows get ids 100 to 110.
                TempletDo t = new TempletDo(100 + i, "label" + i, null, null, "40", "30", "0", TempletDo.TAG_HISTORY, null, null);
                // i 0 to 5 are dated now minus i seconds, so id 100 is newest. i 6 to 10 go ten
                // days back, minus i ms, so they fall outside today and follow the first six when
                // sorted newest first.
                t.createMillis = i < 6 ? now - i * 1000 : now - 10 * DAY - i;
                dao.insert(t);
            }
            // Row 900 is tagged as saved, not as history, so it must never be listed and must
            // survive every delete.
            dao.insert(new TempletDo(900, "saved", null, null, "40", "30", "0", TempletDo.TAG_SAVED, null, null));
            return null;
        });
        signIn();
        history = openSetting(openMain(), R.string.history);
        assertTrue(history instanceof PrintHistoryActivity);
        rows = history.findViewById(R.id.rv_history);
    }

    /**
     * Returns the id of every row in the table.
     */
    private List<Long> stored() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (TempletDo t : db(dao::getAll)) {
            ids.add(t.id);
        }
        return ids;
    }

    @Test
    public void listedByPageFilteredByDateAndOpenedInTheEditor() {
        // pages of five: the footer row loads the next page
        rows.scrollToPosition(5);
        // Counts include the footer row: five labels plus the footer make 6, and reaching the
        // footer at position 5 loads five more for 11.
        assertTrue(AppHost.until(() -> rows.getAdapter().getItemCount() == 11));
        rows.scrollToPosition(10);
        // The third page holds only one label, so eleven labels plus the footer give 12; the saved
        // template is not counted.
        assertTrue(AppHost.until(() -> rows.getAdapter().getItemCount() == 12));

        assertTrue(AppHost.tap("tv_data_picker"));
        // Confirming the date picker without changing it filters to the date it shows, which the
        // next count treats as today.
        assertTrue(AppHost.tap("btn_positive"));
        // today's six labels only
        rows.scrollToPosition(5);
        // Today's six labels need two pages: five plus the footer, then one more once position 5
        // is reached, making 7.
        assertTrue(AppHost.until(() -> rows.getAdapter().getItemCount() == 7));
        rows.scrollToPosition(0);
        AppHost.settle();

        // Row 0 is the newest label, id 100, and the editor receives that id as a long under
        // TEMPLET_PATH.
        rows.getChildAt(0).performClick();
        Intent open = AppHost.nextStarted();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(100L, open.getLongExtra("TEMPLET_PATH", 0));
    }

    @Test
    public void selectedLabelsAreDeleted() throws Exception {
        assertTrue(AppHost.tapText(str(R.string.select)));
        // Rows 0 and 2 are ids 100 and 102 in newest-first order; tv_delete turns selected once
        // something is chosen.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        assertTrue(history.findViewById(R.id.tv_delete).isSelected());
        assertTrue(AppHost.tap("tv_delete"));
        // The delete runs asynchronously, so the table is polled until 12 rows drop to 10. Checked
        // exceptions are rethrown unchecked because the lambda may not throw them.
        assertTrue(AppHost.until(() -> {
            try {
                return stored().size() == 10;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        List<Long> left = stored();
        assertTrue(!left.contains(100L) && !left.contains(102L) && left.contains(101L));
    }

    @Test
    public void selectAllButOneDeletesTheRestOfTheHistoryOnly() throws Exception {
        assertTrue(AppHost.tapText(str(R.string.select)));
        // Select-all, then a tap on row 1 (id 101) clears that row, so delete removes the other
        // ten history rows and leaves only 101 and the saved 900.
        assertTrue(AppHost.tap("cb_all"));
        rows.getChildAt(1).performClick();
        assertTrue(AppHost.tap("tv_delete"));
        assertTrue(AppHost.until(() -> {
            try {
                return stored().size() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        List<Long> left = stored();
        assertTrue(left.contains(101L) && left.contains(900L));
    }
}
