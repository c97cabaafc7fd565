/*
 * Grows and shrinks a grid, merges a 2 x 2 block and splits it again, checking cell counts, sizes
 * and whether a column line is drawn. The probe rectangle 89 to 92 across and 70 to 72 down lies
 * on the line between the first two columns, so its dark pixels show whether that line exists.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.state.CellState;
import com.project.aimotech.editor.state.GridState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTableTest {

    @Test
    public void rowsColumnsMergeSplitAndCellText() {
        EditorFixture f = new EditorFixture();
        DragGridLayout grid = f.editor.addGrid();
        f.editor.addRow(grid);
        f.editor.addCol(grid);
        f.idle();
        assertEquals(4, grid.getRowNum());
        assertEquals(4, grid.getColNum());
        // Four columns of 80 and four rows of 40 give 320 x 160; one row and one column fewer give
        // 240 x 120.
        assertEquals(320, grid.getContentWidth());
        assertEquals(160, grid.getContentHeight());
        assertEquals(16, grid.getState().cells.size());
        f.editor.removeRow(grid);
        f.editor.removeCol(grid);
        f.idle();
        assertEquals(240, grid.getContentWidth());
        assertEquals(120, grid.getContentHeight());

        // the line between the first two columns, below the text
        assertTrue(EditorFixture.darkPixels(f.draw(), 89, 70, 92, 72) > 0);
        grid.setMultSelect(true);
        f.touch(grid, 50, 30, 50, 30);
        // The two taps select opposite corners of the top-left 2 x 2 block.
        f.touch(grid, 130, 70, 130, 70);
        grid.merge();
        f.editor.setContent(grid, "Total");
        GridState state = grid.getState();
        // Merging four of the nine cells into one leaves 6, and offsets of 1 mean the merged cell
        // spans one extra row and one extra column.
        assertEquals(6, state.cells.size());
        CellState merged = state.cells.get(0);
        assertEquals(1, merged.rowOffset);
        assertEquals(1, merged.colOffset);
        assertEquals("Total", merged.content);
        f.editor.clearSelected(null);
        Bitmap label = f.draw();
        // With the block merged the line is gone, and the text is drawn in the band 10 to 170
        // across, 10 to 50 down.
        assertEquals(0, EditorFixture.darkPixels(label, 89, 70, 92, 72));
        assertTrue(EditorFixture.darkPixels(label, 10, 10, 170, 50) > 20);

        grid.split();
        // Splitting brings back all 9 cells and the column line.
        assertEquals(9, grid.getState().cells.size());
        assertTrue(EditorFixture.darkPixels(f.draw(), 89, 70, 92, 72) > 0);
    }
}
