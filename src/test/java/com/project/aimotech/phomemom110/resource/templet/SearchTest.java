/*
 * Covers search on the offline template home. The first test seeds one history word and one local
 * template, then touches the search box to bring up the hotword page with history and hot words.
 * It types to get suggestions, submits to get mixed local and server results, filters those by a
 * property value, and taps a server result, which ends in the editor with the template stored
 * locally. The second test submits a keyword with no match and checks that the empty result page
 * offers hot words, one of which runs a new search.
 */
package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.TempletFixture;
import com.project.aimotech.phomemom110.resource.templet.fragment.result.ResultFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.search.HotwordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search on the template home: history and hot words, suggestions while typing, a keyword's local
 * and server results, the property filter, and opening a server result in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends TempletFixture {

    @Test
    public void historyHotWordsResultsFilterAndOpen() {
        // The local name "My price list" contains "price", so it is the local hit that leads the
        // results later. "Shelf" is the one history entry.
        io(() -> {
            db().searchHistoryDao().insert(new SearchHistoryDo("Shelf"));
            db().templetDao().insert(new TempletDo(7, "My price list", null, null, "40", "30", "0", 0, null, null));
        });
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, new Intent());
        EditText search = home.findViewById(R.id.et_search);
        // A single ACTION_DOWN on the box, with down time and event time both now, is the touch
        // that brings up the hotword page here.
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View hotword = fragmentView(home, HotwordFragment.class);
        RecyclerView history = hotword.findViewById(R.id.rv_history);
        RecyclerView hotwords = hotword.findViewById(R.id.rv_hotword);
        // The hot words load asynchronously, so the wait is on four laid-out rows before their
        // texts are read.
        waitFor(() -> hotwords.getChildCount() == 4);
        assertEquals(Arrays.asList("Price", "Barcode", "QR code", "Date"), texts(hotwords, R.id.tv_word));
        assertEquals(Collections.singletonList("Shelf"), texts(history, R.id.tv_word));

        // suggestions while typing: template names and property values
        search.setText("pri");
        RecyclerView association = hotword.findViewById(R.id.rv_association);
        waitFor(() -> association.isShown() && association.getChildCount() == 3);
        // Matching ignores case: "pri" hits the template names "Price tag" and "Sale price", then
        // the property value "Price".
        assertEquals(Arrays.asList("Price tag", "Sale price", "Price"), texts(association, R.id.tv_word));

        search.setText("price");
        // IME_ACTION_SEARCH stands in for the keyboard's search key. Idling lets the result page
        // replace the hotword page before it is looked up.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        View result = fragmentView(home, ResultFragment.class);
        RecyclerView results = result.findViewById(R.id.rv_result);
        // the local template first, then the server's page asked for by the list's end
        waitFor(() -> texts(results, R.id.tv_name).size() == 3);
        assertEquals(Arrays.asList("My price list", "Price tag", "Sale price"), texts(results, R.id.tv_name));
        // Submitting "price" adds it to the history, which grows from the one seeded word to 2.
        waitFor(() -> io(() -> db().searchHistoryDao().getAll().blockingGet()).size() == 2);

        // filter by the property value "Barcode"
        result.findViewById(R.id.btn_filter).performClick();
        RecyclerView filter = result.findViewById(R.id.rv_filter);
        // Eight rows: two headings, Size and Use, each followed by its values.
        waitFor(() -> filter.getChildCount() == 8);
        assertEquals(Arrays.asList("Size", "40x30", "50x30", "Use", "Price", "Barcode", "QR code", "Date"), texts(filter, R.id.tv_name));
        row(filter, R.id.tv_name, "Barcode").performClick();
        result.findViewById(R.id.btn_confirm).performClick();
        // Only Price tag carries Barcode, so the local My price list drops out as well as Sale
        // price.
        waitFor(() -> texts(results, R.id.tv_name).equals(Collections.singletonList("Price tag")));

        // a server result is downloaded, kept as downloaded and opened in the editor
        row(results, R.id.tv_name, "Price tag").performClick();
        // The editor starts only after the download finishes, hence the wait. The local row is
        // then stored with tag 1 under id 1001.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1001L, editor.getLongExtra("TEMPLET_PATH", 0));
        TempletDo row = io(() -> db().templetDao().getTemplet(1001L).blockingGet());
        assertEquals(1, row.tag);
    }

    @Test
    public void nothingFoundOffersHotWords() {
        // Nothing is seeded, so "zebra" finds nothing locally or on the server and the empty view
        // ll_null shows with four hot words.
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, new Intent());
        EditText search = home.findViewById(R.id.et_search);
        // searched without touching the box first
        search.setText("zebra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        View result = fragmentView(home, ResultFragment.class);
        RecyclerView hotwords = result.findViewById(R.id.rv_hotword);
        waitFor(() -> result.findViewById(R.id.ll_null).isShown() && hotwords.getChildCount() == 4);

        // Tapping a hot word both fills the box and runs the search, which finds only "Best
        // before" for "Date".
        row(hotwords, R.id.tv_word, "Date").performClick();
        assertEquals("Date", search.getText().toString());
        RecyclerView results = result.findViewById(R.id.rv_result);
        waitFor(() -> results.isShown() && texts(results, R.id.tv_name).equals(Collections.singletonList("Best before")));
    }
}
