/*
 * Adds one element of every kind to a widened editor, moves each to its own place, draws the label
 * and checks that each element's content area came out dark. It ends by checking that an over-long
 * barcode is refused and the editor's children stay as they were.
 */
package com.project.aimotech.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.project.aimotech.basiclib.entity.BarcodeProperty;
import com.project.aimotech.editor.dragview.DragView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorElementsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 40 x 40 all-black PNG to the temporary folder and returns its path; the nanoTime in
     * the name keeps the two calls from asking TemporaryFolder for one file name twice, which it
     * rejects.
     */
    private String picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File file = folder.newFile("picture" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void everyElementTypeIsDrawnOnTheLabel() throws Exception {
        EditorFixture f = new EditorFixture();
        // Widened beyond the fixture's 384 x 240 so that the farthest place below, 680 across and
        // 180 down, still lies on the drawn label.
        f.editor.getLayoutParams().width = 800;
        f.editor.getLayoutParams().height = 400;
        // A static, so it holds for every addBarcode that follows until it is set again below.
        BarcodeProperty.barcodeFormat = 0;
        String text = f.activity.getString(R.string.text_default);
        List<DragView> views = new ArrayList<>();
        views.add(f.editor.addText(text));
        views.add(f.editor.addBarcode(f.activity.getString(R.string.code_default)));
        views.add(f.editor.addQrcode(text));
        views.add(f.editor.addIcon(picture()));
        views.add(f.editor.addTime());
        views.add(f.editor.addLine());
        views.add(f.editor.addFigure());
        views.add(f.editor.addImage(picture()));
        views.add(f.editor.addGrid());
        // One x, y shift per view, in the order they were added; without the shifts the content
        // areas would overlap, and one element's dark pixels could pass another's check.
        int[][] places = {{0, 0}, {130, 0}, {300, 0}, {420, 0}, {540, 0}, {680, 0}, {0, 180}, {150, 180}, {280, 180}};
        for (int i = 0; i < views.size(); i++) {
            // Selecting view i first makes move act on it rather than on the view added last.
            f.editor.onClick(views.get(i));
            f.editor.move(places[i][0], places[i][1]);
        }
        // With nothing selected, no selection marks add dark pixels to the areas checked.
        f.editor.clearSelected(null);

        Bitmap label = f.draw();
        for (DragView view : views) {
            assertTrue("type " + view.getType(), EditorFixture.darkPixels(label, view) > 20);
        }
        assertEquals(9, f.editor.getChildCount());

        // 100 digits are more than CODE_39 takes: nothing is added
        BarcodeProperty.barcodeFormat = 1;
        // A string of 100 sevens.
        assertNull(f.editor.addBarcode(new String(new char[100]).replace('\0', '7')));
        assertEquals(9, f.editor.getChildCount());
    }
}
