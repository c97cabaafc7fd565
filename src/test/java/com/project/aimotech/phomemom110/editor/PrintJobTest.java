package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.clickInDialog;
import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static com.project.aimotech.phomemom110.editor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.PrinterHost;
import standin.printer.StandinPrinter;

/**
 * Printing through the print settings to the stand-in printer: density, pages, copies and auto
 * paging reach it (a serial number, set in the data panel, pages on each label);
 * with the cover open the editor alerts instead, and without a printer it opens the printer list.
 * The data panel refuses a serial number for a content without digits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobTest {
    @Before
    public void start() {
        Screens.start();
    }

    private static final String MAC = "00:11:22:33:44:77";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        PrinterKit.disconnect();
        until(() -> !PrinterInfo.isConnect);
        PrinterHost.clear();
    }

    private static void setValue(PrintActivity print, int adjuster, String value) {
        ((EditText) print.findViewById(adjuster).findViewById(R.id.et_value)).setText(value);
    }

    /** Opens the print settings from the editor and confirms them. */
    private static void print(EditorActivity editor, String pages, String copies, boolean collate) {
        editor.findViewById(R.id.tv_print).performClick();
        idle();
        ShadowActivity.IntentForResult toPrint = shadowOf(editor).getNextStartedActivityForResult();
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, toPrint.intent).setup().get();
        assertEquals("Q002A1B2", ((TextView) print.findViewById(R.id.tv_printer)).getText().toString());
        for (int i = 0; i < 4; i++) {
            print.findViewById(R.id.numadj_concentration).findViewById(R.id.iv_add).performClick();
        }
        setValue(print, R.id.numadj_page, pages);
        setValue(print, R.id.numadj_count, copies);
        if (collate) {
            print.findViewById(R.id.switch_auto_paging).performClick();
        }
        ViewGroup right = print.findViewById(R.id.ll_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        assertTrue(print.isFinishing());
        shadowOf(editor).receiveResult(toPrint.intent, shadowOf(print).getResultCode(), shadowOf(print).getResultIntent());
        idle();
    }

    /** The text of a printed label, as tesseract reads it. */
    private static String read(File png) throws Exception {
        Process ocr = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(ocr.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        ocr.waitFor();
        return text;
    }

    @Test
    public void printSettingsReachTheStandinPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        StandinPrinter printer = PrinterHost.place("Q002A1B2", MAC, -50, folder.newFolder());
        EditorActivity editor = Screens.newLabel("Serial", 40, 20);
        EditorLayout layout = editor.findViewById(R.id.editor);
        tool(editor, 0);
        EditText input = editor.findViewById(R.id.et_input);
        RadioGroup tabs = editor.findViewById(R.id.rg_expand_tab);
        input.setText("ABC");
        tabs.getChildAt(2).performClick();
        editor.findViewById(R.id.rb_data_serial).performClick();
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals(editor.getString(R.string.tip_serial_need_digits), toast.getText().toString());
        assertTrue(((RadioButton) editor.findViewById(R.id.rb_data_manual)).isChecked());
        tabs.getChildAt(0).performClick();
        input.setText("A-001");
        tabs.getChildAt(2).performClick();
        editor.findViewById(R.id.rb_data_serial).performClick();
        editor.onBackPressed();
        IProgress serial = (IProgress) ((DragView) layout.getChildAt(0)).getView();
        editor.findViewById(R.id.btn_next).performClick();
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("A-003", serial.getContent());
        editor.findViewById(R.id.btn_prev).performClick();
        editor.findViewById(R.id.btn_prev).performClick();
        assertEquals("A-001", serial.getContent());

        editor.findViewById(R.id.tv_print).performClick();
        Intent toList = shadowOf(editor).getNextStartedActivity();
        assertEquals(PrinterListActivity.class.getName(), toList.getComponent().getClassName());
        assertTrue(toList.getBooleanExtra("Request_Connect", false));

        PrinterKit.connect("Q002A1B2", MAC);
        until(() -> PrinterInfo.isConnect && PrinterInfo.isCoverClosed);
        print(editor, "3", "2", true);
        until(() -> printer.getPrinted().size() == 6 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        assertEquals(4, printer.getDensity());
        List<File> pages = printer.getPrinted();
        for (int i = 0; i < 6; i++) {
            assertEquals("A-00" + (i % 3 + 1), read(pages.get(i)));
        }

        printer.setCoverOpen(true);
        until(() -> !PrinterInfo.isCoverClosed);
        print(editor, "1", "1", false);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(editor.getString(R.string.alert_title_cover_open), title.getText().toString());
        assertEquals(6, printer.getPrinted().size());
    }
}
