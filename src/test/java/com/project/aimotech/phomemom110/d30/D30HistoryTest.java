/*
 * Tests of the saved-label history screen, offline against the local template table and online
 * against the fixture's backend. Labels are made by driving the editor's save button. The history
 * screen is opened from the editor, and tapping a row starts an editor intent. The editor's
 * controller is kept so that intent can be delivered to it with newIntent. Deletion goes through
 * manage mode, select-all and a confirm dialog. Further tests cover paging (a first page of ten,
 * the eleventh label loaded on scroll), the print list on the second tab, a label file that cannot
 * be used, and leaving the screen while a download is pending.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.D30Service;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.db.D30AppDatabase;
import com.project.aimotech.phomemom110.d30.db.table.Template;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.history.HistoryActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.PrinterHost;

import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30HistoryTest extends D30Fixture {

    /**
     * Builds the editor through the full create, start and resume cycle from the fixture's route
     * intent and keeps the controller. reopen can later hand that controller a new intent, the way
     * a running singleTask activity receives one.
     */
    private static ActivityController<D30EditorActivity> editorController() {
        ActivityController<D30EditorActivity> c = Robolectric.buildActivity(D30EditorActivity.class, route()).setup();
        settle();
        return c;
    }

    /** Saves what is typed into box 0 as a new label and waits until it has its id. */
    private static String save(D30EditorActivity editor, String text) {
        // Blanking the model id first makes the save create a new label instead of updating the
        // previous one. It also lets the wait below notice the id the save assigns.
        editor.getLabelContentView().getLabelModel().setId("");
        click(editor, R.id.clearView);
        type(editor, 0, text);
        click(editor, R.id.saveView);
        // The id stays empty until the save has finished, whether locally or on the backend.
        until(() -> !editor.getLabelContentView().getLabelModel().getId().isEmpty());
        return editor.getLabelContentView().getLabelModel().getId();
    }

    /**
     * Returns the list once its adapter data holds exactly size items and row 0 has a view holder.
     */
    private static RecyclerView list(HistoryActivity history, int size) {
        RecyclerView list = history.findViewById(R.id.rv_history_list);
        until(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == size
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Manage, select all, delete and confirm. */
    private static void deleteAll(HistoryActivity history) {
        // The manage button is found by its visible text, not by an id.
        findText(history.getWindow().getDecorView(), str(history, R.string.d30_manage)).performClick();
        settle();
        ((CheckBox) history.findViewById(R.id.cb_check_all)).setChecked(true);
        history.findViewById(R.id.btn_delete).performClick();
        // The cast fails the test if the latest dialog is not a ConfirmDialog.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(com.project.aimotech.basicres.R.id.btn_positive).performClick();
        settle();
    }

    /** Taps row 0, and delivers the editor intent it starts to the running editor (singleTask). */
    private static void reopen(HistoryActivity history, RecyclerView list, ActivityController<D30EditorActivity> editor) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The open intent may be started only after an asynchronous load, so the test waits for it
        // before consuming it.
        until(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(D30EditorActivity.class.getName(), open.getComponent().getClassName());
        // Handing the intent to the existing controller, not a new editor, checks that the running
        // editor loads the picked label in place.
        editor.newIntent(open);
        settle();
    }

    @Test
    public void offlineLabelsReopenAndDelete() {
        ActivityController<D30EditorActivity> c = editorController();
        D30EditorActivity editor = c.get();
        // Two saves give two rows, and the newer one is expected at row 0, which reopen taps.
        String older = save(editor, "Older");
        String newer = save(editor, "Newer");
        // This text is typed but never saved, so it must not be listed, and reopen must replace it
        // with the saved label.
        click(editor, R.id.clearView);
        type(editor, 0, "Unsaved");

        // The expected size is read from the same table the offline history lists, so every row
        // tagged as saved counts, not just this test's two.
        int saved = D30AppDatabase.getInstance(app()).templateDao().getSavedTemplateByTag(Template.TAG_SAVED)
                .subscribeOn(Schedulers.io()).blockingGet().size();
        click(editor, R.id.historyView);
        HistoryActivity history = follow(editor, HistoryActivity.class);
        RecyclerView list = list(history, saved);
        reopen(history, list, c);
        assertEquals("Newer", box(editor, 0).getText().toString());
        assertEquals(newer, editor.getLabelContentView().getLabelModel().getId());

        // After deleting everything the list is waited down to no data, and the delete bar
        // vg_delete must be hidden.
        deleteAll(history);
        list(history, 0);
        assertEquals(View.GONE, history.findViewById(R.id.vg_delete).getVisibility());
        assertNotEquals(older, newer);
    }

    @Test
    public void onlineLabelsComeFromTheBackend() {
        // Signed in, the history comes from the backend, so only the one label saved here is
        // listed.
        signIn(backend);
        ActivityController<D30EditorActivity> c = editorController();
        D30EditorActivity editor = c.get();
        String id = save(editor, "Cloud");
        click(editor, R.id.clearView);

        click(editor, R.id.historyView);
        HistoryActivity history = follow(editor, HistoryActivity.class);
        RecyclerView list = list(history, 1);
        reopen(history, list, c);
        assertEquals("Cloud", box(editor, 0).getText().toString());
        assertEquals(id, editor.getLabelContentView().getLabelModel().getId());

        deleteAll(history);
        // The backend's first page is queried directly, which shows the delete reached the server
        // and did not just clear the screen.
        BackendCall<ResultPagerDto<List<HistoryLabel>>> left = new BackendCall<>();
        new D30Api().queryUserPaperTemplate(1, 10, left);
        assertEquals(0, left.await().getData().size());
    }

    @Test
    public void onlineHistoryLoadsMoreAndListsPrints() throws Exception {
        signIn(backend);
        // A printer is placed and connected so the print below leaves one entry on the print tab.
        PrinterHost.place("D30_0B0B", "DC:0D:30:0B:0B:01", -45, folder.newFolder());
        PrinterKit.connectD30("DC:0D:30:0B:0B:01");
        until(() -> PrinterInfo.isConnect);
        D30EditorActivity editor = editor();
        // Eleven labels are one more than a page of ten, so the list first shows 10 and loading
        // more brings it to 11.
        for (int i = 1; i <= 11; i++) {
            save(editor, "Label " + i);
        }
        click(editor, R.id.printView);
        until(() -> str(editor, R.string.tip_print_complete).equals(lastToast()));

        click(editor, R.id.historyView);
        HistoryActivity history = follow(editor, HistoryActivity.class);
        RecyclerView saved = list(history, 10);
        // Scrolling to the last adapter position, past the ten data rows, asks for the second
        // page.
        saved.scrollToPosition(saved.getAdapter().getItemCount() - 1); // the load-more row
        until(() -> ((BaseQuickAdapter<?, ?>) saved.getAdapter()).getData().size() == 11);

        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ViewPager2 pages = history.findViewById(R.id.vp_history);
        until(() -> pages.getCurrentItem() == 1);
        // ViewPager2's only child is its inner RecyclerView, and page 1's view holder holds the
        // print list, which must show the single print.
        RecyclerView inner = (RecyclerView) pages.getChildAt(0);
        until(() -> inner.findViewHolderForAdapterPosition(1) != null);
        RecyclerView printed = inner.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_history_list);
        until(() -> ((BaseQuickAdapter<?, ?>) printed.getAdapter()).getData().size() == 1);
    }

    @Test
    public void aFileThatIsNoLabelFailsAsADownload() {
        signIn(backend);
        // saved as the app's save sends a label file; the stand-in takes any JSON object
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), "{\"elements\": \"no label\"}");
        // Uploads straight through the service, not through the editor, so the backend holds a
        // file whose elements field is only a string.
        RetrofitKit.getService(ServerRepository.HOST_MAIN, D30Service.class).saveUserPaperTemplate(PrinterInfo.serial,
                new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "label.json", file).build(), null)
                .blockingFirst();
        D30EditorActivity editor = editor();
        click(editor, R.id.historyView);
        HistoryActivity history = follow(editor, HistoryActivity.class);
        list(history, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row downloads that file, and it must end in the download-failed toast with
        // no editor started.
        until(() -> str(history, R.string.download_failed).equals(lastToast()));
        settle();
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheDownloadEndsOpensNothing() {
        signIn(backend);
        D30EditorActivity editor = editor();
        save(editor, "Cloud");
        click(editor, R.id.historyView);
        // The history screen is built from the editor's started intent with its own controller, so
        // the test can drive its pause, stop and destroy.
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup();
        list(c.get(), 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // back, before the download's answer comes on the main looper
        c.get().onBackPressed();
        // The activity is destroyed before settle lets the pending download answer run, and
        // nothing may be started after that.
        c.pause().stop().destroy();
        settle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
