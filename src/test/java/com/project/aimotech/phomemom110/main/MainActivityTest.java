/*
 * Drives MainActivity from its first entry. The @Before step closes the stop-update notice and
 * waits for the model list, so every test starts from that list. Picking M110 keeps the main
 * screen and stores the serial "M002". Picking D30 finishes main, routes to D30EditorActivity and
 * keeps the product as JSON. A fixed-size layout check then measures the guide bubbles shown after
 * a pick.
 */
package com.project.aimotech.phomemom110.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppFixture {

    private Activity main;

    /** A row of the model list. */
    private static String model(String name) {
        // For example, model("M110") is "M110" followed by the series string, which is the text
        // tapText matches.
        return name + str(R.string.series);
    }

    /** The stop-update notice first; closing it leads to the model list on the first entry. */
    @Before
    public void enterMain() {
        // An explicit intent to MainActivity, so no guide or login runs first.
        main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        assertNotNull(AppHost.findText(str(R.string.stop_update_tip)));
        assertNull(AppHost.findText(model("M110")));
        assertTrue(AppHost.tap("closeView"));
        // Polled with until because the list only appears some time after the tap, not at once.
        assertTrue(AppHost.until(() -> AppHost.findText(model("M110")) != null));
        assertNull(AppHost.findText(str(R.string.stop_update_tip)));
        // The default is true, so reading false proves the flag was written as false during this
        // first entry.
        assertFalse(sp().getBoolean("firstEnterMainActivity", true));
    }

    @Test
    public void pickingM110ShowsItInTheToolbar() {
        assertTrue(AppHost.tapText(model("M110")));
        assertEquals("M110", ((TextView) main.findViewById(R.id.tv_printer_name)).getText().toString());
        assertEquals("M002", sp().getString("selectedPrinterSN", ""));
        assertEquals("M002", PrinterInfo.serial);
        // Once a model is picked, the other rows are gone, so M120 is no longer found.
        assertNull(AppHost.findText(model("M120")));
    }

    @Test
    public void pickingD30OpensTheD30EditorRoute() {
        assertTrue(AppHost.tapText(model("D30")));
        // The intent main started on the tap, checked by its component's class name.
        Intent route = AppHost.nextStarted();
        assertEquals(D30EditorActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // "selectedPrinterInfo" holds a Gson-serialised Production, which is parsed back to read
        // its product name.
        assertEquals("D30", new Gson().fromJson(sp().getString("selectedPrinterInfo", ""), Production.class).getProductName());
    }

    /** After the pick, the first-run guide's two bubbles lie apart on a 360x640dp screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeGuideBubblesCanBothBeRead() {
        assertTrue(AppHost.tapText(model("M110")));
        Rect create = bounds(AppHost.findText(str(R.string.guide_tip_create_new)));
        Rect template = bounds(AppHost.findText(str(R.string.guide_tip_template)));
        // Both rectangles are in screen coordinates from bounds, so any shared area means the
        // bubbles overlap.
        assertFalse(Rect.intersects(create, template));
        View screen = main.getWindow().getDecorView();
        // The decor view's size at origin (0,0) stands for the whole window, and each bubble must
        // lie fully inside it.
        assertTrue(new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(create));
        assertTrue(new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(template));
    }

    /**
     * getLocationOnScreen fills the view's left and top; the view's size then gives right and
     * bottom, so a 100x40 view at (10,20) yields (10,20,110,60).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
