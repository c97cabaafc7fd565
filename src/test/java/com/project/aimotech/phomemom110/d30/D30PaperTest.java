/*
 * Tests of the editor's paper panel, which holds a spec list of label sizes and a pager with one
 * paper list per size. Picking a paper of the current size renames the label and keeps its text.
 * Picking one of another size while the label has text first shows clearLayout, and only
 * switchSpecView applies the new width and empties the content. The second test picks a paper with
 * two short boxes and checks that text typed there survives a save.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30PaperTest extends D30Fixture {

    /**
     * Waits for the row's view holder, clicks it, then settles so the selection's effects are
     * applied before any assertion.
     */
    private static void tapItem(RecyclerView list, int position) {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void choosesPapersOfTheStandin() {
        D30EditorActivity editor = editor();
        type(editor, 0, "Jam");
        click(editor, R.id.selectPagerView);
        AutoHeightLayout panel = editor.findViewById(R.id.bottomPanelView);
        // Waits until the panel has an action of type 5 whose view is shown; that view holds the
        // spec list and the pager used below.
        until(() -> panel.getActionByType(5) != null && panel.getActionByType(5).getView().isShown());
        View series = panel.getActionByType(5).getView();
        RecyclerView specs = series.findViewById(R.id.specRecyclerview);
        ViewPager2 pages = series.findViewById(R.id.labelViewPager);
        // Exactly two sizes are offered.
        assertEquals(2, specs.getAdapter().getItemCount());

        // the same size: the paper is renamed, the text stays
        LabelModel model = editor.getLabelContentView().getLabelModel();
        // The first page's paper list exists only after layout, so the test waits for it and for
        // its two papers.
        until(() -> pages.findViewById(R.id.pagerRecyclerView) != null);
        RecyclerView papers30 = pages.findViewById(R.id.pagerRecyclerView);
        until(() -> papers30.getAdapter().getItemCount() == 2);
        // Row 1 keeps the width of 30, so the model takes the paper's name, element 0 still holds
        // Jam, and no clear prompt appears.
        tapItem(papers30, 1);
        assertEquals("Yellow two columns 30x15", model.getName());
        assertEquals("Jam", model.getElements().get(0).getTextInfo().getText());
        assertEquals(View.GONE, editor.findViewById(R.id.clearLayout).getVisibility());

        // another size with text on the label: asked first
        tapItem(specs, 1);
        until(() -> pages.getCurrentItem() == 1);
        // ViewPager2's child is its inner RecyclerView; page 1's view holder holds the paper list
        // of the second size.
        RecyclerView papers40 = ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.pagerRecyclerView);
        until(() -> papers40.getAdapter().getItemCount() == 2);
        tapItem(papers40, 0);
        // The prompt shows and the width stays 30 until switchSpecView confirms. The width then
        // becomes 40 and the content is emptied.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clearLayout).getVisibility());
        assertEquals(30f, editor.getLabelContentView().getLabelModel().getLabelWidth(), 0f);
        click(editor, R.id.switchSpecView);
        assertEquals(40f, editor.getLabelContentView().getLabelModel().getLabelWidth(), 0f);
        assertTrue(editor.getLabelContentView().isContentEmpty());
    }

    @Test
    public void keepsTextTypedOnAShortBox() {
        D30EditorActivity editor = editor();
        click(editor, R.id.selectPagerView);
        AutoHeightLayout panel = editor.findViewById(R.id.bottomPanelView);
        until(() -> panel.getActionByType(5) != null && panel.getActionByType(5).getView().isShown());
        View series = panel.getActionByType(5).getView();
        ViewPager2 pages = series.findViewById(R.id.labelViewPager);
        tapItem(series.findViewById(R.id.specRecyclerview), 1);
        until(() -> pages.getCurrentItem() == 1);
        RecyclerView papers40 = ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.pagerRecyclerView);
        until(() -> papers40.getAdapter().getItemCount() == 2);
        // 40x12 top and bottom: two boxes 4 mm high
        tapItem(papers40, 1);
        LabelModel model = editor.getLabelContentView().getLabelModel();
        assertEquals("Blue top and bottom 40x12", model.getName());

        // On this paper, text typed into box 0 must be found at element 3 of the model once the
        // save has succeeded.
        type(editor, 0, "Milk");
        click(editor, R.id.saveView);
        until(() -> str(editor, R.string.d30_save_success).equals(lastToast()));
        assertEquals("Milk", model.getElements().get(3).getTextInfo().getText());
    }
}
