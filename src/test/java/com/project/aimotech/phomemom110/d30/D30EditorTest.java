/*
 * Exercises the D30 label editor inside the app started by AppFixture, using D30Fixture helpers to
 * open it through its route, tap views, type into FixEditView boxes and let the main looper
 * settle. The tests cover the first-run guide under D30Application, leaving for another printer
 * model, typing and layout switching, inserting date, time and symbols, text attributes and
 * direction, and the banner dialog with its stored daily record. D30Fixture's @Before marks the
 * guide as done, so only the test that turns it back on sees it. Native graphics mode lets the
 * text views measure and draw.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelTextInfo;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basicres.dialog.AdBannerDialog;
import com.project.aimotech.basicres.dialog.ProductionListDialog;
import com.project.aimotech.phomemom110.d30.ui.editor.D30BannerWebViewActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;
import com.project.aimotech.phomemom110.d30.widget.text.VerticalTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30EditorTest extends D30Fixture {

    /** The D30 part booted alone: its own application opens the editor directly. */
    @Test
    @Config(application = D30Application.class)
    public void standsAloneAndShowsItsGuideOnce() {
        // Undoes the fixture's skipGuide so that the guide shows on the first launch.
        guideDone(false);
        // The @Config above replaces the manifest's application with D30Application.
        assertTrue(app() instanceof D30Application);
        D30EditorActivity editor = launch(D30EditorActivity.class, new Intent(app(), D30EditorActivity.class));
        View decor = editor.getWindow().getDecorView();
        View next = decor.findViewById(R.id.tv_next_step);
        assertNotNull("first page of the guide", next);
        // One tap on the next-step view ends the guide, and the stored flag turns false so the
        // second launch shows no guide.
        next.performClick();
        settle();
        assertNull(decor.findViewById(R.id.tv_next_step));
        assertFalse(app().getSharedPreferences("SP_SHOW_D30_EDITOR_GUIDE", 0).getBoolean("EXTRA_SHOW_D30_EDITOR_GUIDE", true));

        D30EditorActivity again = launch(D30EditorActivity.class, new Intent(app(), D30EditorActivity.class));
        assertNull(again.getWindow().getDecorView().findViewById(R.id.tv_next_step));
        // A fresh editor starts with a single text box.
        assertEquals(1, again.getLabelContentView().getChildCount());
    }

    @Test
    public void anotherPrinterModelLeavesTheD30Part() {
        D30EditorActivity editor = editor();
        click(editor, R.id.vg_production);
        // The model list dialog opens asynchronously, so the test polls until it is the latest
        // dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof ProductionListDialog);
        RecyclerView models = ShadowDialog.getLatestDialog().findViewById(com.project.aimotech.basicres.R.id.rv_production_list);
        // The list binds its rows only after layout passes, so the test waits for the first row's
        // holder.
        until(() -> models.findViewHolderForAdapterPosition(0) != null);
        // Picking the first model, M002, stores it in selectedPrinterSN and PrinterInfo.serial,
        // finishes the editor and starts MainActivity from the app's context.
        models.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("M002", app().getSharedPreferences("basic_info_sp", 0).getString("selectedPrinterSN", ""));
        assertEquals("M002", PrinterInfo.serial);
        assertTrue(editor.isFinishing());
        assertEquals("com.project.aimotech.phomemom110.main.MainActivity", nextScreen());
    }

    @Test
    public void typesSwitchesLayoutsAndClears() {
        D30EditorActivity editor = editor();
        type(editor, 0, "Hello");
        LabelModel model = editor.getLabelContentView().getLabelModel();
        assertEquals("Hello", model.getElements().get(0).getTextInfo().getText());

        // The long text triggers the too-long toast; the box keeps its leading "Hello" and the
        // model's text still equals whatever the box now holds.
        FixEditView box = type(editor, 0, " this text is far too long to fit into a thirty by fifteen label at all, not even in two lines of small print, so the editor cuts it");
        assertEquals(str(editor, R.string.d30_content_too_long), lastToast());
        assertTrue(box.getText().toString().startsWith("Hello"));
        assertEquals(box.getText().toString(), model.getElements().get(0).getTextInfo().getText());

        // Each tap on columnView steps the layout type 0 → 1 → 2 → 0; type 1 shows two boxes and
        // the return to 0 leaves one.
        click(editor, R.id.columnView);
        assertEquals(2, editor.getLabelContentView().getChildCount());
        assertEquals(1, model.getLayoutType());
        click(editor, R.id.columnView);
        assertEquals(2, model.getLayoutType());
        type(editor, 1, "Bottom");
        click(editor, R.id.clearView);
        // The clear action empties the second box, the one typed into last.
        assertEquals("", box(editor, 1).getText().toString());
        click(editor, R.id.columnView);
        assertEquals(0, model.getLayoutType());
        assertEquals(1, editor.getLabelContentView().getChildCount());
    }

    @Test
    public void insertsDateSymbolAndSetsAttributes() {
        D30EditorActivity editor = editor();
        // Typing an empty string only taps box 0 so that it takes the insertions below.
        FixEditView box = type(editor, 0, "");
        AutoHeightLayout panel = editor.findViewById(R.id.bottomPanelView);
        // Action type 0 is the input panel holding the date, time, symbol and attribute buttons.
        View input = panel.getActionByType(0).getView();
        input.findViewById(R.id.dateView).performClick();
        settle();
        // Today's date in the first format_date pattern, English locale, must be the box's whole
        // text.
        String pattern = editor.getResources().getStringArray(R.array.format_date)[0];
        assertEquals(new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date()), box.getText().toString());

        // Confirming the date panel (type 2) before clearing returns to the input panel; the time
        // panel (type 3) is confirmed the same way further down.
        panel.getActionByType(2).getView().findViewById(R.id.sureView).performClick();
        click(editor, R.id.clearView);
        input.findViewById(R.id.timeView).performClick();
        settle();
        // Two-digit hours and minutes with AM or PM, for example "09:41 PM".
        assertTrue(box.getText().toString(), box.getText().toString().matches("\\d{2}:\\d{2} [AP]M"));

        panel.getActionByType(3).getView().findViewById(R.id.sureView).performClick();
        click(editor, R.id.clearView);
        input.findViewById(R.id.symbolView).performClick();
        settle();
        RecyclerView symbols = panel.getActionByType(4).getView().findViewById(R.id.symbolRecyclerView);
        // Without an exact measure and layout the list creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        symbols.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        symbols.layout(0, 0, 720, 1200);
        // Position 1 inserts "°", which is also added to the stored recent-symbol record.
        symbols.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("°", box.getText().toString());
        assertTrue(app().getSharedPreferences("SP_SYMBOL", 0).getString("KEY_SYMBOL_RECORD", "").contains("°"));

        input.findViewById(R.id.textAttributeView).performClick();
        settle();
        View attributes = panel.getActionByType(1).getView();
        RecyclerView fonts = attributes.findViewById(R.id.typefaceRecyclerView);
        until(() -> fonts.getAdapter().getItemCount() == 2); // the default font and the stand-in's
        attributes.findViewById(R.id.boldView).performClick();
        attributes.findViewById(R.id.underLineView).performClick();
        attributes.findViewById(R.id.alignLeftView).performClick();
        LabelTextInfo info = box.getElement().getTextInfo();
        assertTrue(info.isBold());
        assertTrue(info.isUnderline());
        // After alignLeft the element's alignment value reads 1, alongside bold and underline.
        assertEquals(1, info.getAligment());

        // Switching direction replaces the first box with a VerticalTextView and the model stops
        // being level.
        click(editor, R.id.textDirectionView);
        assertTrue(editor.getLabelContentView().getChildAt(0) instanceof VerticalTextView);
        assertFalse(editor.getLabelContentView().getLabelModel().isLevel());
    }

    @Test
    public void showsTheBannerAsOftenAsAllowed() {
        // The backend now serves a banner with this image path and page address; the finally block
        // below removes it again.
        backend.setBanner("1", "files/paper_white_30x15.png", "http://127.0.0.1:18320/pages/ad.html", 0);
        try {
            D30EditorActivity editor = editor();
            // The banner dialog shows up after the editor opens, so the test polls for it.
            until(() -> ShadowDialog.getLatestDialog() instanceof AdBannerDialog);
            AdBannerDialog banner = (AdBannerDialog) ShadowDialog.getLatestDialog();
            // Tapping the banner starts D30BannerWebViewActivity with the page address in KEY_URL,
            // and that activity's web view loads it.
            banner.findViewById(com.project.aimotech.basicres.R.id.adBannerView).performClick();
            Intent web = shadowOf(editor).getNextStartedActivity();
            assertEquals(D30BannerWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18320/pages/ad.html", web.getStringExtra("KEY_URL"));
            D30BannerWebViewActivity page = launch(D30BannerWebViewActivity.class, web);
            assertEquals("http://127.0.0.1:18320/pages/ad.html",
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());

            // Records a count of 3 under today's day of the month; with this record in place, the
            // next editor opens without the banner.
            String today = "{\"currentTime\":" + Calendar.getInstance().get(Calendar.DATE) + ",\"num\":3}";
            app().getSharedPreferences("SP_AD_TIME_JSON", 0).edit().putString("SP_KEY_AD_TIME_JSON", today).commit();
            // Forgets the earlier dialog so that the check below only sees dialogs from the second
            // editor.
            ShadowDialog.reset();
            editor();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AdBannerDialog);
        } finally {
            // A null image and address remove the banner even when an assertion above has failed.
            backend.setBanner("1", null, null, 0);
        }
    }
}
