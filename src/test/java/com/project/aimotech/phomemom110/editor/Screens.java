package com.project.aimotech.phomemom110.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.BarcodeProperty;
import com.project.aimotech.basiclib.entity.GeometryProperty;
import com.project.aimotech.basiclib.entity.ImageProperty;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.entity.LocalProperty;
import com.project.aimotech.basiclib.entity.QrcodeProperty;
import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.basicres.widget.layoutmanager.PagerGridLayoutManager;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.LoginActivity;
import com.project.aimotech.printer.PrinterKit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps the editor tests share: the editor as the new-label screen opens it, the tool grid, the
 * answers of the screens it starts for a result and the dialog on top.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * What the app's start (QuinApplication) sets up, for tests that run without it: the backend
     * client, the printer kit and the default properties.
     */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        LibraryKit.init(app, LoginActivity.class);
        PrinterKit.init(app);
        TextProperty.load();
        BarcodeProperty.load();
        QrcodeProperty.load();
        ImageProperty.load();
        GeometryProperty.load();
        LocalProperty.load();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The editor on a new label, with the extras NewLabelActivity gives it. */
    static EditorActivity newLabel(String name, int width, int height) {
        LabelProperty label = LabelProperty.getDafaultProperty();
        label.name = name;
        label.width = width;
        label.height = height;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("LabelProperty", label).putExtra("editor_type", 273);
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
    }

    /** Taps a tool of the grid; its page is scrolled in first, and the grid takes taps again. */
    static void tool(EditorActivity editor, int position) {
        RecyclerView grid = editor.findViewById(R.id.rv_toolgrid);
        ((PagerGridLayoutManager) grid.getLayoutManager()).scrollToPage(position / 10);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The screen started for a result, answered with data. */
    static ShadowActivity.IntentForResult answer(Activity from, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, resultCode, data);
        idle();
        return started;
    }

    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
    }
}
