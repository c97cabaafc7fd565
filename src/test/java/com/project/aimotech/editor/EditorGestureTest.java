/*
 * Walks one figure and one QR code through the editor's gestures and tool buttons: a drag that
 * snaps to the other element's edges, selecting by tap, resizing by a handle, rotating, locking,
 * copying and removing. The steps share the editor's selection, so their order matters: each
 * button acts on the element the last touch selected, or on the copy once it exists.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorGestureTest {

    @Test
    public void selectDragSnapResizeRotateLockCopyRemove() {
        EditorFixture f = new EditorFixture();
        DragFigure a = f.editor.addFigure();
        f.editor.move(0, 90);
        DragQrcode b = f.editor.addQrcode("B");
        f.editor.move(200, 0);
        f.idle();
        // Elements start at 10, 10, so move(0, 90) puts a's content at 10, 100 and move(200, 0)
        // puts b at 210, 10.
        assertEquals(10, a.getContentLeft());
        assertEquals(100, a.getContentTop());
        assertEquals(210, b.getContentLeft());

        // drag b to 132, 98: it snaps to a's right edge (130) and top edge (100)
        f.touch(b, 50, 50, 30, 50, -28, 138, -28, 138);
        assertEquals(130, b.getContentLeft());
        assertEquals(100, b.getContentTop());

        // tap a to select it, then pull its right handle 20 dots out
        f.touch(a, 60, 50, 60, 50);
        assertTrue(a.isSelected());
        assertFalse(b.isSelected());
        // a is 120 wide before this, so its right handle lies near x = 130; moving it out to 150
        // widens a by 20 and leaves its height at 80.
        f.touch(a, 130, 50, 140, 50, 150, 50, 150, 50);
        assertEquals(140, a.getContentWidth());
        assertEquals(80, a.getContentHeight());

        // Rotation acts on the selected a and swaps its width and height.
        f.rotate.performClick();
        f.idle();
        assertEquals(80, a.getContentWidth());
        assertEquals(140, a.getContentHeight());
        assertEquals(90, a.getState().degree);

        f.lock.performClick();
        int left = a.getContentLeft();
        // A 40-dot drag on the locked element leaves it where it was.
        f.touch(a, 40, 60, 60, 60, 80, 60, 80, 60);
        assertEquals(left, a.getContentLeft());

        f.copy.performClick();
        f.idle();
        assertEquals(3, f.editor.getChildCount());
        // The copy is appended last, is selected, sits 16 dots right of the original and keeps its
        // rotated size.
        DragView copy = (DragView) f.editor.getChildAt(2);
        assertTrue(copy instanceof DragFigure);
        assertTrue(copy.isSelected());
        assertEquals(left + 16, copy.getContentLeft());
        assertEquals(140, copy.getContentHeight());

        // Removes the selected copy; with nothing selected, the remove button is disabled.
        f.remove.performClick();
        f.idle();
        assertEquals(2, f.editor.getChildCount());
        assertFalse(f.remove.isEnabled());
    }
}
