/*
 * Builds each element kind with settings other than its defaults, then checks that it survives
 * saving and loading. Its State is written with Gson, a new element is built from that State and
 * added to the editor, that element's State is written again, and the two JSON strings must match.
 * Both states are read after idle, so each comes from a laid-out element.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.GridState;
import com.project.aimotech.editor.state.IconState;
import com.project.aimotech.editor.state.ImageState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.editor.state.State;
import com.project.aimotech.editor.state.TimeState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 30 x 20 grey PNG under a fresh name from TemporaryFolder, so each call yields a new
     * file.
     */
    private String picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds the element again from its state, as TempletLoader does, and compares the states.
     */
    private static void assertRoundTrip(EditorFixture f, DragView view) {
        f.idle();
        Gson gson = new Gson();
        State state = view.getState();
        // Fixed as a string before the copy is built, so it records the element as it stood.
        String saved = gson.toJson(state);
        Context context = f.editor.getContext();
        DragView loaded;
        // Picks the factory by the state's type code; every code not listed falls to the default
        // and is cast to TimeState, which throws ClassCastException for a state of any other
        // class.
        switch (state.type) {
            case 0:
                loaded = DragTextView.getViewByState(context, (MultTextState) state);
                break;
            case 1:
                loaded = DragBarcode.getViewByState(context, (BarcodeState) state);
                break;
            case 2:
                loaded = DragQrcode.getViewByState(context, (QrcodeState) state);
                break;
            case 3:
                loaded = DragIcon.getViewByState(context, (IconState) state);
                break;
            case 4:
                loaded = DragGridLayout.getViewByState(context, (GridState) state);
                break;
            case 5:
                loaded = DragImageView.getViewByState(context, (ImageState) state);
                break;
            case 6:
                loaded = DragLine.getViewByState(context, (LineState) state);
                break;
            case 8:
                loaded = DragFigure.getViewByState(context, (FigureState) state);
                break;
            default:
                loaded = DragTime.getViewByState(context, (TimeState) state);
                break;
        }
        // The rebuilt element is added to the editor, so it is laid out before its state is read;
        // the editor keeps it as an extra child.
        f.editor.addTempletView(loaded);
        f.idle();
        // Gson writes a class's fields in the same order each time, so equal strings mean every
        // field Gson writes is equal.
        assertEquals(saved, gson.toJson(loaded.getState()));
    }

    @Test
    public void everyElementComesBackFromItsState() throws Exception {
        EditorFixture f = new EditorFixture();
        DragTextView text = f.editor.addText("Label 7");
        QiTextView tv = (QiTextView) text.getView();
        f.editor.setBold(tv, true);
        f.editor.setLetterSpacing(tv, 0.5f);
        f.editor.setLineSpacingAdd(tv, 1f);
        f.editor.setTextAlign(tv, 2);
        f.editor.move(20, 30);
        assertRoundTrip(f, text);

        DragBarcode barcode = f.editor.addBarcode("4006381333931");
        f.editor.setBarcodeFormat(barcode, 4);
        f.editor.setTextPosition(barcode, 1);
        // Rotation applies to the selected element; the barcode was added last.
        f.rotate.performClick();
        assertRoundTrip(f, barcode);

        DragQrcode qrcode = f.editor.addQrcode("Q-001");
        f.editor.setErrorCorrection(qrcode, 4);
        // Paging is switched on before the progress is set to 5, so the round trip covers both
        // settings.
        f.editor.setProgressMode(qrcode);
        f.editor.setProgress(qrcode, 5);
        assertRoundTrip(f, qrcode);

        assertRoundTrip(f, f.editor.addIcon(picture()));
        DragImageView image = f.editor.addImage(picture());
        f.editor.setColorMode(image, 2);
        f.editor.toggleTile(image);
        assertRoundTrip(f, image);

        DragLine line = f.editor.addLine();
        f.editor.setLineStyle(line, 2);
        f.editor.setDashWidth(line, 6);
        f.rotate.performClick();
        assertRoundTrip(f, line);

        DragFigure figure = f.editor.addFigure();
        f.editor.setFigure(figure, 3);
        f.editor.setLineWidth(figure, 1.5f);
        f.editor.toggleTile(figure);
        assertRoundTrip(f, figure);

        DragTime time = f.editor.addTime();
        f.editor.setDateFormat(time, 1);
        f.editor.setTimeFormat(time, 1);
        // The date is given as year, month, day.
        f.editor.setDate(time, new int[]{2024, 1, 29});
        f.editor.setOffset(time, 3);
        assertRoundTrip(f, time);

        DragGridLayout grid = f.editor.addGrid();
        f.editor.setLineWidth(grid, 0.5f);
        f.editor.setRowHeight(grid, 2, 56);
        grid.setMultSelect(true);
        // With multi-select on, the two taps pick two cells of the first row for the merge.
        f.touch(grid, 50, 30, 50, 30);
        f.touch(grid, 130, 30, 130, 30);
        grid.merge();
        f.editor.setContent(grid, "Cell");
        f.editor.setBold(grid, true);
        // The original grid's cell, kept so its text can be checked after rotation and the round
        // trip.
        IProgress cell = (IProgress) grid.getView();
        f.rotate.performClick();
        assertRoundTrip(f, grid);
        assertEquals("Cell", cell.getContent());
    }
}
