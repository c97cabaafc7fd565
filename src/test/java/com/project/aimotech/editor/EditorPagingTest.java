/*
 * Checks paging of a serial number and of Excel rows. next and prev step a serial text's number;
 * once a sheet is set, every bound element and the indicator move together through the data rows,
 * with first and last jumping to the ends.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.dragview.DragGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPagingTest {

    @Test
    public void serialNumbersAndExcelRowsPage() {
        EditorFixture f = new EditorFixture();
        IProgress serial = (IProgress) f.editor.addText("A-009").getView();
        // A text ending in digits can be paged, and switching paging on shows the pager.
        assertTrue(f.editor.setProgressMode(serial));
        assertEquals(View.VISIBLE, f.pager.getVisibility());
        f.next.performClick();
        // The number steps with its width kept: 009 becomes 010.
        assertEquals("A-010", serial.getContent());
        f.prev.performClick();
        assertEquals("A-009", serial.getContent());

        // The first row is a header, and the three rows under it are the pages, so the indicator
        // later shows 1/3.
        List<List<String>> sheet = Arrays.asList(Arrays.asList("Name", "Code"),
                Arrays.asList("Tea", "T-1"), Arrays.asList("Milk", "M-2"), Arrays.asList("Rice", "R-3"));
        f.editor.setExcel("sheet", sheet);
        IProgress text = (IProgress) f.editor.addText("x").getView();
        f.editor.setExcelMode(text);
        // Column 1 of the first data row is T-1; the header's Code is skipped.
        f.editor.setExcelColIndex(text, 1);
        assertEquals("T-1", text.getContent());
        DragGridLayout grid = f.editor.addGrid();
        f.editor.move(0, 100);
        // The tap selects a cell, which getView then returns; setExcelMode applies to that cell,
        // which shows column 0 of the first row, Tea.
        f.touch(grid, 130, 30, 130, 30);
        f.editor.setExcelMode(grid);
        IProgress cell = (IProgress) grid.getView();
        assertEquals("Tea", cell.getContent());
        assertEquals("1/3", f.indicator.getText().toString());

        // Paging moves every bound element at once: both Excel ones to row 2 and the serial one on
        // to A-010.
        f.next.performClick();
        assertEquals("M-2", text.getContent());
        assertEquals("Milk", cell.getContent());
        assertEquals("A-010", serial.getContent());
        assertEquals("2/3", f.indicator.getText().toString());
        f.last.performClick();
        assertEquals("R-3", text.getContent());
        assertEquals("Rice", cell.getContent());
        assertEquals("3/3", f.indicator.getText().toString());
        f.first.performClick();
        assertEquals("T-1", text.getContent());
        assertEquals("Tea", cell.getContent());
    }
}
