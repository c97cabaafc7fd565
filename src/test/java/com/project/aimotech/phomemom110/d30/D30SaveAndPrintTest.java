/*
 * Tests of saving and printing from the editor. An offline save adds a TAG_SAVED row to the local
 * database along with a thumbnail and a JSON label file, and saving again updates that same row.
 * An online save goes to the backend and leaves the local table unchanged. A print goes to a
 * connected StandinPrinter at the stored density with the chosen copy count, and adds a
 * print-history row and a recent-text record. It also writes a print label file whose saved id is
 * blank. With no printer connected, print opens the printer list.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.d30.db.D30AppDatabase;
import com.project.aimotech.phomemom110.d30.db.table.Template;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30PrinterListActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import host.PrinterHost;
import standin.printer.StandinPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30SaveAndPrintTest extends D30Fixture {

    /**
     * Subscribes on the io scheduler and blocks for the list, giving the test a synchronous view
     * of rows with the given tag.
     */
    private static List<Template> rows(int tag) {
        return D30AppDatabase.getInstance(app()).templateDao().getSavedTemplateByTag(tag)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet();
    }

    @Test
    public void savesOfflineAndRefusesAnEmptyLabel() throws Exception {
        D30EditorActivity editor = editor();
        // Counts are kept relative to rows already present, so earlier saves do not affect the
        // checks.
        int before = rows(Template.TAG_SAVED).size();
        // An empty label must be refused with the input prompt and no new row.
        click(editor, R.id.saveView);
        assertEquals(str(editor, R.string.d30_input_content), lastToast());
        assertEquals(before, rows(Template.TAG_SAVED).size());

        type(editor, 0, "Milk 1L");
        click(editor, R.id.saveView);
        until(() -> rows(Template.TAG_SAVED).size() == before + 1);
        until(() -> str(editor, R.string.d30_save_success).equals(lastToast()));
        // Row 0 is taken as the newest save; its thumbnail file must be non-empty and its JSON
        // file must hold the typed text.
        Template row = rows(Template.TAG_SAVED).get(0);
        assertTrue(new File(row.thumbPath).length() > 0);
        String json = new String(Files.readAllBytes(FileManager.getD30TemplateFile(row.id).toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"text\":\"Milk 1L\""));

        // saved again: the same row, not a second one
        until(() -> String.valueOf(row.id).equals(editor.getLabelContentView().getLabelModel().getId()));
        type(editor, 0, " fresh");
        click(editor, R.id.saveView);
        // The second save must grow the same file past its first length while the row count stays
        // at before + 1.
        until(() -> FileManager.getD30TemplateFile(row.id).length() > json.length());
        assertEquals(before + 1, rows(Template.TAG_SAVED).size());
    }

    @Test
    public void savesOnlineToTheBackend() {
        // Signed in, the save must reach the backend: its first page holds exactly this label
        // under the editor's id, and the local saved table does not grow.
        signIn(backend);
        int offline = rows(Template.TAG_SAVED).size();
        D30EditorActivity editor = editor();
        type(editor, 0, "Online label");
        click(editor, R.id.saveView);
        until(() -> !editor.getLabelContentView().getLabelModel().getId().isEmpty());
        BackendCall<ResultPagerDto<List<HistoryLabel>>> saved = new BackendCall<>();
        new D30Api().queryUserPaperTemplate(1, 10, saved);
        List<HistoryLabel> labels = saved.await().getData();
        assertEquals(1, labels.size());
        assertEquals(editor.getLabelContentView().getLabelModel().getId(), labels.get(0).getId());
        assertEquals(offline, rows(Template.TAG_SAVED).size());
    }

    @Test
    public void printsCopiesAtTheChosenDensity() throws Exception {
        StandinPrinter printer = PrinterHost.place("D30_5A1F", "DC:0D:30:5A:1F:01", -45, folder.newFolder());
        PrinterKit.connectD30("DC:0D:30:5A:1F:01");
        until(() -> PrinterInfo.isConnect);
        // Density 3 is stored before the editor opens, and the printer must then report density 3.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("KEY_PRINT_CONCENTRATION", 3).commit();
        int printedBefore = rows(Template.TAG_PRINT_HISTORY).size();
        D30EditorActivity editor = editor();
        type(editor, 0, "PRINT ME");
        int savedBefore = rows(Template.TAG_SAVED).size();
        click(editor, R.id.saveView);
        until(() -> !editor.getLabelContentView().getLabelModel().getId().isEmpty());
        String savedId = editor.getLabelContentView().getLabelModel().getId();
        // Two taps on iv_add take the copy count to three, and three images must reach the
        // printer.
        click(editor, R.id.iv_add);
        click(editor, R.id.iv_add);
        click(editor, R.id.printView);
        until(() -> printer.getPrinted().size() == 3);
        until(() -> str(editor, R.string.tip_print_complete).equals(lastToast()));
        assertEquals(3, printer.getDensity());

        // Counts pixels whose RGB is pure black in the first printed image, with alpha masked off
        // by 0xFFFFFF. More than 200 means text was drawn, not a blank label.
        BufferedImage png = ImageIO.read(printer.getPrinted().get(0));
        int black = 0;
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                black += (png.getRGB(x, y) & 0xFFFFFF) == 0 ? 1 : 0;
            }
        }
        assertTrue("text on the label: " + black, black > 200);

        // The print must put its text first among the recent records.
        List<HistoryRecordBean> recent = editor.getLabelContentView().getHistoryRecords();
        assertEquals("PRINT ME", recent.get(0).getText());
        // the recent text goes back into a box
        click(editor, R.id.clearView);
        // Box 0 is emptied so that only the record tap below can bring the text back.
        type(editor, 0, "");
        click(editor, R.id.timeBarView);
        // The main looper is advanced 400 ms before the record list in the opened dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView records = ShadowDialog.getLatestDialog().findViewById(R.id.recordLayout);
        until(() -> records.findViewHolderForAdapterPosition(0) != null);
        records.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("PRINT ME", box(editor, 0).getText().toString());
        // The print-history row appears asynchronously, and three copies still add only one row.
        until(() -> rows(Template.TAG_PRINT_HISTORY).size() == printedBefore + 1);
        // the print record is a row of its own: the saved label stays saved, under its id
        assertEquals(savedBefore + 1, rows(Template.TAG_SAVED).size());
        assertEquals(savedId, editor.getLabelContentView().getLabelModel().getId());
        // the printed label that the next start opens is no saved label: its id is blank
        File printed = FileManager.getD30PrintTemplateFile("-2");
        until(() -> printed.length() > 0);
        String json = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // The blank saved id is checked as an empty JSON string in the written file.
        assertTrue(json, json.contains("\"userSavedId\":\"\""));
    }

    @Test
    public void printingUnconnectedOpensThePrinterList() {
        // With location permission granted and Bluetooth on, a print tap with no printer connected
        // must start D30PrinterListActivity.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        D30EditorActivity editor = editor();
        type(editor, 0, "Later");
        click(editor, R.id.printView);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(D30PrinterListActivity.class.getName(), next.getComponent().getClassName());
    }
}
