package com.project.aimotech.phomemom110.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.project.aimotech.editor.EditorFixture;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.expand.ExpandLayout;
import com.project.aimotech.phomemom110.editor.expand.ExpandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The property panel under the label as EditorActivity wires it: each element type opens its
 * groups, their controls edit the element through the editor, align and move act on the
 * selection, and closing reports to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandPanelTest {
    private EditorFixture f;
    private ExpandLayout expand;

    private void click(int id) {
        View view = expand.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        f.idle();
    }

    private void tab(int index) {
        RadioGroup tabs = expand.findViewById(R.id.rg_expand_tab);
        tabs.getChildAt(index).performClick();
        f.idle();
    }

    private void open(View element) {
        expand.clickEvent((com.project.aimotech.editor.dragview.DragView) element, true);
        f.idle();
        assertEquals(View.VISIBLE, expand.getVisibility());
    }

    @Test
    public void panelsEditTheElementTheyOpenFor() throws Exception {
        f = new EditorFixture();
        expand = new ExpandLayout(f.activity);
        ((ViewGroup) f.activity.findViewById(android.R.id.content)).addView(expand);
        expand.setEditor(f.editor);
        expand.getManager().bindActivity(f.activity);
        int[] closed = {0};
        expand.getManager().setExpandChangeListener(new ExpandManager.ExpandChangeListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                closed[0]++;
            }
        });

        DragTextView text = f.editor.addText("Hi");
        QiTextView tv = (QiTextView) text.getView();
        open(text);
        ((EditText) expand.findViewById(R.id.et_input)).setText("Hello");
        assertEquals("Hello", tv.getContent());
        tab(1);
        click(R.id.cb_bold);
        assertTrue(tv.isBold());
        int sizeIndex = tv.getTextSizeIndex();
        expand.findViewById(R.id.numadj_text_size).findViewById(R.id.iv_add).performClick();
        assertEquals(sizeIndex + 1, tv.getTextSizeIndex());
        f.undo.performClick();
        assertEquals(sizeIndex, tv.getTextSizeIndex());

        DragGridLayout grid = f.editor.addGrid();
        open(grid);
        int rows = grid.getRowNum();
        expand.findViewById(R.id.numadj_row_num).findViewById(R.id.iv_add).performClick();
        assertEquals(rows + 1, grid.getRowNum());

        DragQrcode qrcode = f.editor.addQrcode("code");
        open(qrcode);
        tab(1);
        click(R.id.rb_error_correction_h);
        assertEquals(4, qrcode.getErrorCorrection());

        DragLine line = f.editor.addLine();
        open(line);
        click(R.id.rb_dash);
        assertEquals(2, line.getLineStyle());

        DragFigure figure = f.editor.addFigure();
        open(figure);
        click(R.id.rb_figure_circle);
        assertEquals(4, figure.getFigure());

        File png = File.createTempFile("image", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DragImageView image = f.editor.addImage(png.getPath());
        open(image);
        click(R.id.rb_color_mode_gray);
        assertEquals(1, image.getColorMode());

        open(f.editor.addTime());
        assertTrue(((android.widget.TextView) expand.findViewById(R.id.tv_date_format)).length() > 0);

        f.editor.clearSelected(null);
        f.editor.onClick(text);
        int left = text.getContentLeft();
        expand.openMove();
        f.idle();
        click(R.id.btn_right);
        assertEquals(left + 1, text.getContentLeft());
        expand.openAlign();
        f.idle();
        click(R.id.btn_align_right);
        assertEquals(f.editor.getWidth(), text.getContentRight());

        click(R.id.btn_close);
        assertEquals(View.GONE, expand.getVisibility());
        assertEquals(1, closed[0]);
    }
}
