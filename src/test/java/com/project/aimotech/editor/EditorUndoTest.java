/*
 * Records twelve editing steps on a text and a grid, undoes them in groups while checking each
 * state on the way, redoes all twelve, then checks that the history keeps only the last 20 steps.
 * The click helper asserts that the button is enabled before every press, so the counts passed to
 * it also check how many steps are available.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorUndoTest {

    private static void click(android.view.View button, int times) {
        for (int i = 0; i < times; i++) {
            assertTrue(button.isEnabled());
            button.performClick();
        }
    }

    @Test
    public void undoAndRedoEveryKindOfStep() {
        EditorFixture f = new EditorFixture();
        DragTextView text = f.editor.addText("Hi");
        QiTextView tv = (QiTextView) text.getView();
        int sizeIndex = tv.getTextSizeIndex();
        // The steps, in order: add text, content, size, bold, line-through, drag, add grid, add
        // row, add column, row height, remove row and remove column.
        f.editor.setContent(tv, "Hello");
        f.editor.setTextSizeIndex(tv, sizeIndex + 4);
        f.editor.setBold(tv, true);
        f.editor.setLineThrough(tv, true);
        // The drag shifts the text by +37, +33 from 10, 10, so its left edge becomes 47.
        f.touch(text, 50, 20, 70, 40, 87, 53, 87, 53);
        assertEquals(47, text.getContentLeft());
        DragGridLayout grid = f.editor.addGrid();
        f.editor.addRow(grid);
        f.editor.addCol(grid);
        f.editor.setRowHeight(grid, 3, 60);
        f.editor.removeRow(grid);
        f.editor.removeCol(grid);
        assertEquals(3, grid.getRowNum());

        // Undoes the column and row removals, back to 4 x 4 with row 3 at 60.
        click(f.undo, 2);
        assertEquals(4, grid.getRowNum());
        assertEquals(4, grid.getColNum());
        assertEquals(60, grid.getRowHeight(3), 0.01);
        // Undoes the row height, the added column, the added row and the added grid.
        click(f.undo, 4);
        assertEquals(1, f.editor.getChildCount());
        click(f.undo, 1);
        f.idle();
        assertEquals(10, text.getContentLeft());
        assertEquals(10, text.getContentTop());
        click(f.undo, 1);
        assertFalse(tv.isLineThrough());
        click(f.undo, 1);
        assertFalse(tv.isBold());
        click(f.undo, 1);
        assertEquals(sizeIndex, tv.getTextSizeIndex());
        click(f.undo, 1);
        assertEquals("Hi", tv.getContent());
        click(f.undo, 1);
        // Undoing the added text empties the editor and leaves nothing to undo.
        assertEquals(0, f.editor.getChildCount());
        assertFalse(f.undo.isEnabled());

        // All twelve steps are redone, after which nothing is left to redo.
        click(f.redo, 12);
        assertFalse(f.redo.isEnabled());
        f.idle();
        assertEquals("Hello", tv.getContent());
        assertEquals(sizeIndex + 4, tv.getTextSizeIndex());
        assertTrue(tv.isBold());
        assertTrue(tv.isLineThrough());
        assertEquals(47, text.getContentLeft());
        assertEquals(2, f.editor.getChildCount());
        assertEquals(3, grid.getRowNum());
        assertEquals(3, grid.getColNum());

        // the history keeps the last 20 steps
        for (int i = 0; i < 25; i++) {
            f.editor.setBold(tv, i % 2 == 0);
        }
        click(f.undo, 20);
        assertFalse(f.undo.isEnabled());
        assertTrue(tv.isBold());
    }
}
