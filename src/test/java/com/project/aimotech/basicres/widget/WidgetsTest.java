/*
 * Checks the custom widgets in isolation: NumberAdjuster built from a synthetic attribute set, the
 * paged grid layout manager with its snap helper on a sized RecyclerView, and DownloadButton's
 * drawn progress read back from a bitmap. Each test builds its view on the shared test activity
 * and asserts on values, positions or pixels.
 */
package com.project.aimotech.basicres.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.widget.layoutmanager.PagerGridLayoutManager;
import com.project.aimotech.basicres.widget.layoutmanager.PagerGridSnapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = DialogHost.activity();

    @Test
    public void numberAdjusterStepsWithinItsBounds() {
        // Value 1 within 0 to 2, stepping by 0.5 and shown with one decimal.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, "1")
                .addAttribute(R.attr.minValue, "0")
                .addAttribute(R.attr.maxValue, "2")
                .addAttribute(R.attr.progress, "0.5")
                .addAttribute(R.attr.format, "%.1f")
                .build();
        NumberAdjuster adjuster = new NumberAdjuster(activity, attrs);
        List<Float> changes = new ArrayList<>();
        adjuster.setValueChangeListener(changes::add);
        // Three adds give 1.5, 2.0, then stay at the maximum without reporting; five subtracts
        // give 1.5, 1.0, 0.5, 0.0 and stop at the minimum, six changes in all.
        for (int i = 0; i < 3; i++) {
            adjuster.findViewById(R.id.iv_add).performClick();
        }
        assertEquals("2.0", adjuster.getEdit().getText().toString());
        for (int i = 0; i < 5; i++) {
            adjuster.findViewById(R.id.iv_substract).performClick();
        }
        assertEquals(0f, adjuster.getValue(), 0);
        assertEquals("[1.5, 2.0, 1.5, 1.0, 0.5, 0.0]", changes.toString());
    }

    @Test
    public void numberAdjusterKeepsItsValueWhenTheBoxIsCleared() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, "1")
                .addAttribute(R.attr.maxValue, "2")
                .addAttribute(R.attr.progress, "0.25")
                .addAttribute(R.attr.format, "%.2f")
                .addAttribute(R.attr.editable, "true")
                .build();
        NumberAdjuster adjuster = new NumberAdjuster(activity, attrs);
        // Clearing the box and pressing done keeps the last value 1 instead of reading the empty
        // text; the next subtract steps from 1 by 0.25 to 0.75.
        adjuster.getEdit().setText("");
        adjuster.getEdit().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1f, adjuster.getValue(), 0);
        adjuster.findViewById(R.id.iv_substract).performClick();
        assertEquals(0.75f, adjuster.getValue(), 0);
    }

    @Test
    public void pagerGridPagesTheToolGrid() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RecyclerView grid = new RecyclerView(activity);
        // 500 by 200 with 2 rows and 5 columns makes each cell 100 by 100 and ten cells a page, so
        // the 12 items fill two pages.
        root.addView(grid, new FrameLayout.LayoutParams(500, 200));
        PagerGridLayoutManager manager = new PagerGridLayoutManager(2, 5, PagerGridLayoutManager.HORIZONTAL);
        List<String> pages = new ArrayList<>();
        manager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                pages.add("pages " + pageSize);
            }

            @Override
            public void onPageSelect(int pageIndex) {
                pages.add("page " + pageIndex);
            }
        });
        grid.setLayoutManager(manager);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(activity)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });
        new PagerGridSnapHelper().attachToRecyclerView(grid);
        DialogHost.idle();
        // Position 5 opens the second row, at left 0 and top 100.
        View sixth = manager.findViewByPosition(5);
        assertEquals(0, sixth.getLeft());
        assertEquals(100, sixth.getTop());
        assertEquals(100, sixth.getWidth());

        manager.scrollToPage(1);
        DialogHost.idle();
        // Page 1 starts with position 10, at the grid's left edge after the scroll.
        assertEquals(0, manager.findViewByPosition(10).getLeft());
        // A short drag back settles on the nearest page, a fling moves a whole page.
        grid.smoothScrollBy(-200, 0);
        DialogHost.idle();
        grid.fling(-3000, 0);
        DialogHost.idle();
        assertEquals("[pages 2, page 0, page 1, page 0]", pages.toString());
        assertEquals(0, manager.findViewByPosition(0).getLeft());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadButtonShowsItsProgress() {
        DownloadButton button = new DownloadButton(activity);
        int width = 200;
        int height = 40;
        button.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, width, height);
        int accent = activity.getColor(R.color.theme_text_accent);
        int track = activity.getColor(R.color.theme_text_decent);
        // Before any progress is set, the strip near the bottom edge is in the accent colour even
        // at x 160.
        assertEquals(accent, pixel(button, 160, height - 3));

        // 0.4 of the 200-pixel width is 80, which lies between the two sampled points at x 40 and
        // x 160.
        button.setProgress(0.4f);
        assertEquals(accent, pixel(button, 40, height - 3));
        assertEquals(track, pixel(button, 160, height - 3));
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view into a fresh ARGB bitmap on each call, so every pixel read reflects
        // the view's current state.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
