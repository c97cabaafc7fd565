/*
 * Robolectric tests of the spreadsheet import. openBind writes a three-row workbook to a temporary
 * folder and hands it to FaxActivity as a VIEW intent, and that activity finishes at once. It then
 * opens the Excel screen through editor tool 12, checks that the file is listed, and clicks it to
 * reach the bind screen. confirm passes the bind result to the Excel screen and that screen's
 * result to the editor, by hand, because the activities are built separately. The fields tie the
 * two helpers together, so confirm works only after openBind. One test imports columns as separate
 * elements and pages through rows, the other imports them as one table.
 */
package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static com.project.aimotech.phomemom110.editor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.excel.BindExcelActivity;
import com.project.aimotech.phomemom110.excel.ExcelActivity;
import com.project.aimotech.phomemom110.excel.FaxActivity;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * A spreadsheet sent from another app (VIEW) is listed by the Excel screen of the editor; picking
 * it binds its columns (one as text, one as an EAN-13 barcode) to new elements of the label, or
 * as the cells of one table, and the pager steps through its rows. A barcode's data panel binds
 * it to a column of the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcelJobTest {
    @Before
    public void start() {
        Screens.start();
    }

    /**
     * JUnit creates the folder before each test and deletes it with the sent file afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This assumes the holder at that position is already bound. There is no wait here, so an
     * unbound row makes it throw a NullPointerException.
     */
    private static void pick(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * openBind sets these, and confirm and the tests read them; editor and layout are also used
     * after confirm to check the imported elements.
     */
    private EditorActivity editor;
    private EditorLayout layout;
    private ShadowActivity.IntentForResult toExcel;
    private ShadowActivity.IntentForResult toBind;
    private ExcelActivity excel;

    /**
     * Sends the spreadsheet to the app, opens the Excel screen from the editor's tool grid and
     * picks the file; returns the bind screen it opens.
     */
    private BindExcelActivity openBind() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File sent = folder.newFile("goods.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(sent)) {
            Sheet sheet = workbook.createSheet();
            // A header row and two data rows over two columns give the bind screen two column
            // names and the editor two pages, shown as "1/2". Both codes have 13 digits.
            String[][] rows = {{"Name", "Code"}, {"Tea", "6901234567892"}, {"Jam", "6901234567908"}};
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                row.createCell(0).setCellValue(rows[i][0]);
                row.createCell(1).setCellValue(rows[i][1]);
            }
            workbook.write(out);
        }
        FaxActivity fax = Robolectric.buildActivity(FaxActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(sent), "application/vnd.ms-excel")).setup().get();
        // FaxActivity only takes the file in and finishes during setup, which the assertion
        // checks.
        assertTrue(fax.isFinishing());

        editor = Screens.newLabel("Goods", 50, 30);
        layout = editor.findViewById(R.id.editor);
        tool(editor, 12);
        toExcel = shadowOf(editor).getNextStartedActivityForResult();
        excel = Robolectric.buildActivity(ExcelActivity.class, toExcel.intent).setup().get();
        RecyclerView files = excel.findViewById(R.id.rv_excel);
        // The list's adapter can arrive after the screen is set up, so the wait checks for a
        // non-null adapter before it expects exactly one row, the sent file.
        until(() -> files.getAdapter() != null && files.getChildCount() == 1);
        assertEquals("goods.xlsx", ((TextView) files.getChildAt(0).findViewById(R.id.tv_filename)).getText().toString());
        files.getChildAt(0).findViewById(R.id.cl_item).performClick();

        toBind = shadowOf(excel).getNextStartedActivityForResult();
        BindExcelActivity bind = Robolectric.buildActivity(BindExcelActivity.class, toBind.intent).setup().get();
        RecyclerView columns = bind.findViewById(R.id.rv_column_name);
        // Both column rows, Name and Code, must be bound before the tests reach them through
        // getChildAt.
        until(() -> columns.getAdapter().getItemCount() == 2 && columns.getChildCount() == 2);
        return bind;
    }

    /** Confirms the bind screen; its answer goes back through the Excel screen to the editor. */
    private void confirm(BindExcelActivity bind, int elements) throws Exception {
        ViewGroup right = bind.findViewById(R.id.ll_right);
        // The confirm control is taken as the last child of ll_right, so this depends on that
        // child order in the layout.
        right.getChildAt(right.getChildCount() - 1).performClick();
        shadowOf(excel).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(excel.isFinishing());
        shadowOf(editor).receiveResult(toExcel.intent, shadowOf(excel).getResultCode(), shadowOf(excel).getResultIntent());
        // The editor adds the imported elements after it receives the result, so the test waits
        // for the expected number of them.
        until(() -> layout.getChildCount() == elements);
    }

    @Test
    public void importedSpreadsheetBindsColumnsAndPagesThroughRows() throws Exception {
        BindExcelActivity bind = openBind();
        RecyclerView columns = bind.findViewById(R.id.rv_column_name);
        // tv_modify on the second row edits the Code column. The options picked in its dialog make
        // that column import as a barcode, as the DragBarcode checks below show.
        columns.getChildAt(1).findViewById(R.id.tv_modify).performClick();
        idle();
        Dialog modify = ShadowDialog.getLatestDialog();
        RecyclerView items = modify.findViewById(R.id.rv_items);
        pick(items, 1);
        pick(items, 2);
        pick(items, 4);
        confirm(bind, 2);

        // Child 0 holds the Name column and is read through IProgress; child 1 is the barcode made
        // from the Code column.
        IProgress name = (IProgress) ((DragView) layout.getChildAt(0)).getView();
        DragBarcode code = (DragBarcode) layout.getChildAt(1);
        assertEquals("Tea", name.getContent());
        assertEquals("6901234567892", code.getContent());
        assertEquals(4, code.getBarcodeFormat());
        // The indicator reads "1/2" on the first of the two data rows, and btn_next moves every
        // bound element to the Jam row.
        assertEquals("1/2", ((TextView) editor.findViewById(R.id.tv_indicator)).getText().toString());
        editor.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("Jam", name.getContent());
        assertEquals("6901234567908", code.getContent());
        assertEquals(2, layout.getPageCount());

        // a new barcode takes a column in its data panel, then another one
        tool(editor, 1);
        DragBarcode added = (DragBarcode) layout.getChildAt(2);
        ((RadioGroup) editor.findViewById(R.id.rg_expand_tab)).getChildAt(2).performClick();
        editor.findViewById(R.id.rb_data_excel).performClick();
        idle();
        Dialog column = ShadowDialog.getLatestDialog();
        // Dragging the wheel one step binds the Code column, so the barcode takes the current
        // row's code, Jam's 6901234567908. A step back later binds Name and gives "Jam".
        DialogHost.drag(column.findViewById(R.id.loopview_barcode_format), 1);
        column.findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals("6901234567908", added.getContent());
        editor.findViewById(R.id.ll_excel_column).performClick();
        idle();
        column = ShadowDialog.getLatestDialog();
        DialogHost.drag(column.findViewById(R.id.loopview_barcode_format), -1);
        column.findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals("Jam", added.getContent());
        assertEquals("Name", ((TextView) editor.findViewById(R.id.tv_excel_column)).getText().toString());
    }

    @Test
    public void createTableBindsTheColumnsAsOneTable() throws Exception {
        BindExcelActivity bind = openBind();
        // With cb_create_grid checked, the two columns become one table element instead of two, so
        // confirm waits for a single child.
        bind.findViewById(R.id.cb_create_grid).performClick();
        confirm(bind, 1);

        DragGridLayout table = (DragGridLayout) layout.getChildAt(0);
        // The table has one row per page and one cell per column: Name in cell 0 and Code in cell
        // 1.
        assertEquals(1, table.getRowNum());
        assertEquals(2, table.getColNum());
        // the whole table, right border too, lies on the label
        idle();
        assertTrue(table.getContentLeft() >= 0 && table.getContentRight() < layout.getWidth());
        assertEquals("Tea", ((IProgress) table.getChildAt(0)).getContent());
        assertEquals("6901234567892", ((IProgress) table.getChildAt(1)).getContent());
        editor.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("Jam", ((IProgress) table.getChildAt(0)).getContent());
    }
}
