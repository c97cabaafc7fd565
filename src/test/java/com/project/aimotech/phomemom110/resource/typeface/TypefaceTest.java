/*
 * Follows a font change from the editor to the rendered label with Robolectric. A text element is
 * added to a new label and its font tab opened, and the editor is drawn to a bitmap as the
 * starting picture. The font row starts the font list for result. That activity is launched
 * separately, a font is downloaded and tapped, and its result is passed back to the editor by
 * hand. The text must then report the new font id and the editor must draw differently from
 * before.
 */
package com.project.aimotech.phomemom110.resource.typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.editor.abs.IText;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.TempletFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Fonts: the editor's font row opens the font list (server groups, the built-in font first); a
 * font is downloaded, chosen, and the text element draws in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceTest extends TempletFixture {

    /**
     * Renders the view at its laid-out size into a new ARGB bitmap, so two renders can be compared
     * with sameAs.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Looks only at laid-out children and returns null when no row shows the name yet, so it also
     * serves as a wait condition.
     */
    private static View child(ExpandableListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_typeface);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadAndChooseAFontForAText() {
        LabelProperty label = new LabelProperty();
        label.name = "Font";
        label.width = 40;
        label.height = 30;
        EditorActivity editorActivity = launch(EditorActivity.class, new Intent()
                .putExtra("LabelProperty", label).putExtra("editor_type", 273));
        RecyclerView tools = editorActivity.findViewById(R.id.rv_toolgrid);
        waitFor(() -> tools.getChildCount() > 0);
        // The first tool adds one element, a text, which the editor wraps in a DragView.
        tools.getChildAt(0).performClick();
        EditorLayout editor = editorActivity.findViewById(R.id.editor);
        waitFor(() -> editor.getChildCount() == 1);
        IText text = (IText) ((DragView) editor.getChildAt(0)).getView();
        // the font tab of the text's panel
        RadioGroup tabs = editorActivity.findViewById(R.id.rg_expand_tab);
        // The second child of the tab group is the font tab; idling lets its panel appear before
        // the first drawing.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap before = draw(editor);

        editorActivity.findViewById(R.id.cl_typeface).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editorActivity).getNextStartedActivityForResult();
        assertEquals(TypefaceManageActivity.class.getName(), pick.intent.getComponent().getClassName());
        TypefaceManageActivity fonts = launch(TypefaceManageActivity.class, pick.intent);
        ExpandableListView list = fonts.findViewById(R.id.elv_typeface);
        waitFor(() -> child(list, "Mono") != null);
        // Server groups come first, with group 0 named Latin. Child 0 of the list is that group's
        // header, so child 1 is the built-in font's row.
        assertEquals("Latin", ((TypefaceAdapter) list.getExpandableListAdapter()).getGroup(0).getName());
        assertEquals(fonts.getString(R.string.syht), ((TextView) list.getChildAt(1).findViewById(R.id.tv_typeface)).getText().toString());

        View mono = child(list, "Mono");
        mono.findViewById(R.id.btn_download).performClick();
        // The download counts as finished only when the font file is non-empty, its row is in the
        // database and the row's download button is hidden.
        waitFor(() -> FileManager.getTypefaceFile(301).length() > 0
                && io(() -> db().typefaceDao().getTypeFaceInfo(301L)) != null
                && child(list, "Mono").findViewById(R.id.btn_download).getVisibility() != View.VISIBLE);
        // Tapping a downloaded font finishes the list with a result straight away.
        child(list, "Mono").performClick();
        assertTrue(fonts.isFinishing());
        // The two activities were launched separately, so the font list's result code and Intent
        // are handed to the editor through its shadow.
        shadowOf(editorActivity).receiveResult(pick.intent, shadowOf(fonts).getResultCode(), shadowOf(fonts).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The text now reports font 301, and the editor's new drawing must differ from the one
        // taken before.
        assertEquals(301L, text.getTypeface());
        assertFalse(draw(editor).sameAs(before));
    }
}
