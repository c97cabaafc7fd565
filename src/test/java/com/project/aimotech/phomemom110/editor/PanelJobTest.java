/*
 * Robolectric tests of the property panel under the label. Each tool adds an element, and the test
 * checks that the controls of its groups change that element. The click helper asserts that a
 * control is shown before clicking it, so a control on a hidden panel fails the test instead of
 * doing nothing. add presses the plus of a number adjuster, and tab switches the panel group. The
 * first test also selects the first element to move and align it and then closes the panel; the
 * second test changes a barcode's type and text position and undoes both.
 */
package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.answer;
import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The property panel under the label: each new element opens the groups of its type, their
 * controls edit it (undo takes a change back; a barcode's type and text position too), align and
 * move act on the selection, and the close button puts the page bar back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelJobTest {
    @Before
    public void start() {
        Screens.start();
    }

    private EditorActivity editor;
    private EditorLayout layout;

    private void click(int id) {
        View view = editor.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible, so this checks
        // that the panel showing the control is really open.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private void add(int id) {
        // Several adjusters each hold an iv_add, so the lookup goes through the adjuster's id
        // first to press the right one.
        editor.findViewById(id).findViewById(R.id.iv_add).performClick();
        idle();
    }

    private void tab(int index) {
        ((RadioGroup) editor.findViewById(R.id.rg_expand_tab)).getChildAt(index).performClick();
        idle();
    }

    private DragView last() {
        return (DragView) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void panelsEditTheElementTheyOpenFor() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        editor = Screens.newLabel("Panels", 50, 30);
        layout = editor.findViewById(R.id.editor);

        tool(editor, 0);
        QiTextView text = (QiTextView) last().getView();
        ((EditText) editor.findViewById(R.id.et_input)).setText("Hello");
        assertEquals("Hello", text.getContent());
        tab(1);
        click(R.id.cb_bold);
        click(R.id.rb_text_alignment_center);
        // The size index is saved before the plus is pressed. Undo then takes back only that last
        // change, bringing the index back from sizeIndex + 1 to sizeIndex.
        int sizeIndex = text.getTextSizeIndex();
        add(R.id.numadj_text_size);
        assertTrue(text.isBold());
        assertEquals(2, text.getTextAlign());
        assertEquals(sizeIndex + 1, text.getTextSizeIndex());
        click(R.id.iv_undo);
        assertEquals(sizeIndex, text.getTextSizeIndex());

        tool(editor, 4);
        DragGridLayout grid = (DragGridLayout) last();
        int rows = grid.getRowNum();
        // One press of the row adjuster adds exactly one row to the new table.
        add(R.id.numadj_row_num);
        assertEquals(rows + 1, grid.getRowNum());

        tool(editor, 2);
        tab(1);
        click(R.id.rb_error_correction_h);
        assertEquals(4, ((DragQrcode) last()).getErrorCorrection());

        tool(editor, 6);
        click(R.id.rb_dash);
        assertEquals(2, ((DragLine) last()).getLineStyle());

        tool(editor, 7);
        click(R.id.rb_figure_circle);
        assertEquals(4, ((DragFigure) last()).getFigure());

        tool(editor, 5);
        // A blank 40 by 30 PNG is written and handed back as the picker's selection, which adds
        // the image element whose color mode is then set.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        answer(editor, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        click(R.id.rb_color_mode_gray);
        assertEquals(1, ((DragImageView) last()).getColorMode());

        tool(editor, 8);
        // The date element's panel must show a non-empty date format.
        assertTrue(((TextView) editor.findViewById(R.id.tv_date_format)).length() > 0);

        DragView first = (DragView) layout.getChildAt(0);
        // The selection is cleared and then only the first element, the text, is selected, so move
        // and align act on it alone.
        layout.clearSelected(null);
        layout.onClick(first);
        int left = first.getContentLeft();
        click(R.id.iv_move);
        click(R.id.btn_right);
        // One press of the right button moves the element one unit, so its left edge goes from
        // left to left + 1.
        assertEquals(left + 1, first.getContentLeft());
        click(R.id.iv_align);
        // one Close, the panel's own, and the panel covers the tool grid
        assertEquals(View.GONE, editor.findViewById(R.id.ll_expand_header).getVisibility());
        int[] panel = new int[2];
        int[] tools = new int[2];
        editor.findViewById(R.id.expand_layout).getLocationInWindow(panel);
        editor.findViewById(R.id.cl_toolgrid).getLocationInWindow(tools);
        // In window coordinates the panel's top must be at or above the tool grid's top, which is
        // how the test shows that the panel covers the grid.
        assertTrue(panel[1] <= tools[1]);
        click(R.id.btn_align_right);
        // Aligning right puts the element's right edge exactly at the label's width.
        assertEquals(layout.getWidth(), first.getContentRight());
        // btn_close hides the whole panel, so expand_layout ends GONE.
        click(R.id.btn_close);
        assertEquals(View.GONE, editor.findViewById(R.id.expand_layout).getVisibility());
    }

    @Test
    public void barcodePanelSetsTypeAndTextPositionAndUndoRestoresThem() {
        editor = Screens.newLabel("Codes", 50, 30);
        layout = editor.findViewById(R.id.editor);
        tool(editor, 1);
        DragBarcode code = (DragBarcode) last();
        // The starting text position is kept so the second undo can be checked against it.
        int position = code.getTextPostion();
        tab(1);
        click(R.id.ll_barcode_format);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dragging the format wheel four steps and confirming sets format 4, which the panel shows
        // as EAN-13. The barcode's content becomes "1234567890128".
        DialogHost.drag(dialog.findViewById(R.id.loopview_barcode_format), 4);
        dialog.findViewById(R.id.btn_positive).performClick();
        idle();
        click(R.id.rb_text_above);
        assertEquals(4, code.getBarcodeFormat());
        assertEquals("1234567890128", code.getContent());
        assertEquals("EAN-13", ((TextView) editor.findViewById(R.id.tv_barcode_format)).getText().toString());
        assertEquals(1, code.getTextPostion());

        // Undo takes changes back newest first: the first undo restores the text position, the
        // second restores format 0.
        click(R.id.iv_undo);
        click(R.id.iv_undo);
        assertEquals(0, code.getBarcodeFormat());
        assertEquals(position, code.getTextPostion());
    }
}
