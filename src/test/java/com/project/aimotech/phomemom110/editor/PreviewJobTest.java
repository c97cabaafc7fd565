/*
 * Builds a serial-number label in the editor, opens its preview and checks that the pager renders
 * one page per number. Screens creates the label and adds the text element, whose content is set
 * to 001 and then switched into progress mode. Each page the adapter renders leaves the label's
 * text view showing that page's number, so the view's content follows the last page asked for.
 * Back closes the pager and puts the first number back.
 */
package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.preview.CardPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The preview of a serial-number label shows one page per number, starting at the editor's page;
 * back closes it and returns the label to its first number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobTest {
    @Before
    public void start() {
        // Sets up the library, the printer kit and the default properties, which the editor needs
        // before Screens.newLabel builds it.
        Screens.start();
    }


    @Test
    public void serialLabelPagesShowTheNextNumbers() {
        EditorActivity editor = Screens.newLabel("Serial", 40, 20);
        EditorLayout layout = editor.findViewById(R.id.editor);
        tool(editor, 0);
        ((EditText) editor.findViewById(R.id.et_input)).setText("001");
        editor.onBackPressed();
        QiTextView serial = (QiTextView) ((DragView) layout.getChildAt(0)).getView();
        // Progress mode has to be accepted for the content 001 before the preview can page through
        // numbers.
        assertTrue(layout.setProgressMode(serial));

        editor.findViewById(R.id.tv_preview).performClick();
        idle();
        ViewPager pager = editor.findViewById(R.id.viewPager);
        CardPagerAdapter pages = (CardPagerAdapter) pager.getAdapter();
        // The adapter reports 200 pages for this label.
        assertEquals(200, pages.getCount());
        int first = pager.getCurrentItem();
        // Rendering a page also writes that page's number into the label's text view, so each
        // content check reads the page rendered just before it: first gives 001, first + 1 gives
        // 002, first + 2 gives 003.
        Bitmap one = pages.getPage(first);
        assertEquals("001", serial.getContent());
        Bitmap two = pages.getPage(first + 1);
        assertEquals("002", serial.getContent());
        pages.getPage(first + 2);
        assertEquals("003", serial.getContent());
        // The first two bitmaps must differ, so the changing number has to reach the drawn page
        // and not only the view's content.
        assertFalse(one.sameAs(two));

        editor.onBackPressed();
        assertFalse(pager.isShown());
        // Closing the preview returns the label to its first number, not to 003, the last one
        // rendered.
        assertEquals("001", serial.getContent());
    }
}
