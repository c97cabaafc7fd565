/*
 * Walks the new-label flow with Robolectric activity controllers, relaying each started intent by
 * hand. Main's new button starts NewLabelActivity, whose name, size, direction and paper-type
 * fields are filled in. A background comes back through a faked picker result, and the form is
 * confirmed. An EditorActivity built from the resulting intent is checked for size, background and
 * fit. The editor's settings then reopen the form for a result, and that result is handed back to
 * the editor.
 */
package com.project.aimotech.phomemom110.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.editor.custom.QiScrollView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.editor.Screens;
import com.project.aimotech.printer.PrinterKit;
import com.zhihu.matisse.Matisse;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * New label from the Home tab: name, size, direction, paper type and a background picture open the
 * editor on a label of that size; the label settings of the editor resize it later.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewLabelJobTest {
    @Before
    public void start() {
        Screens.start();
    }

    /**
     * A fresh folder for each test, removed afterwards; it holds the background PNG.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The confirm action is the last child of the toolbar's "ll_right" group. Idling the main
     * looper runs any work the click posted, such as starting the next screen or finishing, before
     * the caller checks the result.
     */
    private static void confirm(Activity activity) {
        ViewGroup right = activity.findViewById(R.id.ll_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newLabelOpensTheEditorAndItsSettingsResizeIt() throws Exception {
        // Storage permissions are granted up front so that any storage permission check in the
        // picture picking passes in the sandbox.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_new).performClick();
        // The intent main recorded on the click is used to build the next screen, since
        // Robolectric does not start it.
        NewLabelActivity newLabel = Robolectric.buildActivity(NewLabelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) newLabel.findViewById(R.id.et_name)).setText("Tea");
        ((EditText) newLabel.findViewById(R.id.et_width)).setText("50");
        ((EditText) newLabel.findViewById(R.id.et_height)).setText("30");
        // The 90° direction and the hole paper radio buttons; they are checked later as direction
        // 90 and paperType 1.
        newLabel.findViewById(R.id.rb_direction_90).performClick();
        newLabel.findViewById(R.id.rb_hole).performClick();
        newLabel.findViewById(R.id.tv_select_bg).performClick();
        // The picker is started for a result, and its request is kept so the reply can be matched
        // to it.
        ShadowActivity.IntentForResult pick = shadowOf(newLabel).getNextStartedActivityForResult();
        File picture = folder.newFile("bg.png");
        // A real 50x30 pixel PNG is written so the path handed back names a decodable file; the
        // quality value does not matter for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The reply carries the path list under Matisse's selection-path extra, shaped like a
        // finished pick.
        shadowOf(newLabel).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        confirm(newLabel);

        Intent toEditor = shadowOf(newLabel).getNextStartedActivity();
        assertTrue(newLabel.isFinishing());
        // The label settings travel to the editor as the Serializable extra "LabelProperty".
        LabelProperty property = (LabelProperty) toEditor.getSerializableExtra("LabelProperty");
        assertEquals(90, property.direction);
        assertEquals(1, property.paperType);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        EditorLayout layout = editor.findViewById(R.id.editor);
        // The editor layout's size is in printer dots, so 50 mm compares against
        // PrinterKit.mm2dot(50).
        assertEquals(PrinterKit.mm2dot(50), layout.getLayoutParams().width);
        assertEquals(PrinterKit.mm2dot(30), layout.getLayoutParams().height);
        QiScrollView canvas = editor.findViewById(R.id.qsl_editor);
        assertEquals(picture.getPath(), canvas.getBackgroundPath());
        // the whole label fits the canvas, between the rulers and the tool grid
        shadowOf(Looper.getMainLooper()).idle();
        // The layout may be scaled down, so its scaled size, not its raw size, must fit within the
        // canvas.
        assertTrue(canvas.getWidth() >= layout.getWidth() * layout.getScaleX());
        assertTrue(canvas.getHeight() >= layout.getHeight() * layout.getScaleY());

        editor.findViewById(R.id.tv_setting).performClick();
        // Settings are started for a result so the editor can take back the new size.
        ShadowActivity.IntentForResult toSetting = shadowOf(editor).getNextStartedActivityForResult();
        NewLabelActivity setting = Robolectric.buildActivity(NewLabelActivity.class, toSetting.intent).setup().get();
        // The reopened form is prefilled from the editor's current label, hence "Tea".
        assertEquals("Tea", ((EditText) setting.findViewById(R.id.et_name)).getText().toString());
        ((EditText) setting.findViewById(R.id.et_width)).setText("60");
        confirm(setting);
        // The result is delivered by hand, because the two controller-built activities are not
        // linked.
        shadowOf(editor).receiveResult(toSetting.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertEquals(PrinterKit.mm2dot(60), layout.getLayoutParams().width);
        // The title takes the form "(width*height)name"; after the change that gives 60 and 30
        // with "Tea", so "(60*30)Tea".
        assertEquals("(60*30)Tea", ((android.widget.TextView) editor.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }
}
