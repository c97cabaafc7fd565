/*
 * One Robolectric test drives the editor's tool grid by position and counts the elements of the
 * EditorLayout after each step. When a tool needs another screen, the test either answers it
 * directly with Screens.answer, or builds the started activity with Robolectric and hands its
 * result back through receiveResult. A BackendServer runs on a free local port so the icon library
 * has something to load, and it is stopped in finally. The steps depend on each other, because
 * each one assumes the child count the steps before it left behind.
 */
package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.answer;
import static com.project.aimotech.phomemom110.editor.Screens.clickInDialog;
import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static com.project.aimotech.phomemom110.editor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.asr.SpeechRecognizeActivity;
import com.project.aimotech.phomemom110.resource.icon.IconManageActivity;
import com.project.aimotech.phomemom110.scanner.ScannerActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

import standin.backend.BackendServer;

/**
 * Each tool of the grid adds its element: the icon through the icon library, the image through
 * the picker, scan, OCR and voice through the insert dialog; the content panel opens for new
 * elements, and undo and redo of the toolbar take steps back and forth.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobTest {
    @Before
    public void start() {
        Screens.start();
    }


    /**
     * The text is drawn on a white 600 by 150 bitmap and written as a PNG into the app's files
     * directory; later the OCR step expects its ocr_result extra to contain the 42 drawn in "LABEL
     * 42".
     */
    private static File picture(String name, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 150, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        new Canvas(bitmap).drawText(text, 40, 90, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * This returns the most recently added element. It throws ClassCastException if the last child
     * is not a DragView.
     */
    private static DragView last(EditorLayout editor) {
        return (DragView) editor.getChildAt(editor.getChildCount() - 1);
    }

    @Test
    public void everyToolAddsItsElement() throws Exception {
        // The permissions are granted up front so that the camera, audio and storage tools go
        // ahead and do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int port;
        // Binding port 0 lets the system choose a free port. The socket is closed before
        // BackendServer starts on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendServer server = BackendServer.start(port);
        try {
            EditorActivity editor = Screens.newLabel("Tools", 50, 30);
            EditorLayout layout = editor.findViewById(R.id.editor);
            View expand = editor.findViewById(R.id.expand_layout);

            // Tool 0 adds a text element and opens the content panel. Typing into et_input updates
            // the new element at once, and pressing back closes the panel again.
            tool(editor, 0);
            assertEquals(View.VISIBLE, expand.getVisibility());
            ((EditText) editor.findViewById(R.id.et_input)).setText("Tea");
            assertEquals("Tea", ((QiTextView) ((DragTextView) last(layout)).getView()).getContent());
            editor.onBackPressed();
            assertEquals(View.GONE, expand.getVisibility());
            // Each of these six tools adds one element, and back closes the panel it opens; with
            // the text element that makes 1 + 6 = 7 children.
            for (int position : new int[]{1, 2, 4, 6, 7, 8}) {
                tool(editor, position);
                editor.onBackPressed();
            }
            assertEquals(7, layout.getChildCount());

            // HOST_MAIN is a static field, and it is pointed at the local server before the icon
            // tool opens the icon library that loads from it.
            ServerRepository.HOST_MAIN = server.baseUrl();
            tool(editor, 3);
            ShadowActivity.IntentForResult toIcons = shadowOf(editor).getNextStartedActivityForResult();
            IconManageActivity icons = Robolectric.buildActivity(IconManageActivity.class, toIcons.intent).setup().get();
            androidx.recyclerview.widget.RecyclerView iconList = icons.findViewById(R.id.rv_icon);
            // The server supplies three icons. The wait also needs a laid-out row, because
            // getChildAt(0) is clicked next.
            until(() -> iconList.getAdapter().getItemCount() == 3 && iconList.getChildCount() > 0);
            iconList.getChildAt(0).performClick();
            until(icons::isFinishing);
            // The icon screen's result is handed back to the editor by hand, and idle lets the
            // editor add the icon. The result's path extra must name a non-empty file.
            shadowOf(editor).receiveResult(toIcons.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
            idle();
            assertTrue(last(layout) instanceof DragIcon);
            assertTrue(new File(shadowOf(icons).getResultIntent().getStringExtra("path")).length() > 0);

            tool(editor, 5);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(picture("photo.png", "").getPath());
            // The image picker is answered with a one-item list under Matisse's selection-path
            // extra, pointing at the PNG written just before.
            answer(editor, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
            assertTrue(last(layout) instanceof DragImageView);
            editor.onBackPressed();

            tool(editor, 9);
            // The scan result comes back to the editor, which opens the insert dialog; choosing
            // tv_barcode makes the scanned digits a barcode.
            answer(editor, Activity.RESULT_OK, new Intent().putExtra(ScannerActivity.KEY_SCANN_RESULT, "6901234567892"));
            clickInDialog(R.id.tv_barcode);
            assertEquals("6901234567892", ((DragBarcode) last(layout)).getContent());

            picture("pic.jpg", "LABEL 42");
            tool(editor, 10);
            ShadowActivity.IntentForResult toCamera = shadowOf(editor).getNextStartedActivityForResult();
            // The camera activity is only created, not fully set up, and whatever result it set is
            // passed back. The editor then starts the OCR result screen on its own, so the test
            // waits until that start shows up.
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).create().get();
            shadowOf(editor).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            until(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
            Intent toResult = shadowOf(editor).peekNextStartedActivityForResult().intent;
            assertTrue(toResult.getStringExtra("ocr_result").contains("42"));
            // The OCR screen is answered with the text, and tv_text in the insert dialog turns it
            // into a text element.
            answer(editor, Activity.RESULT_OK, new Intent().putExtra("OCR_RESULT", "LABEL 42"));
            clickInDialog(R.id.tv_text);
            assertEquals("LABEL 42", ((QiTextView) ((DragTextView) last(layout)).getView()).getContent());

            tool(editor, 11);
            answer(editor, Activity.RESULT_OK, new Intent().putExtra(SpeechRecognizeActivity.KEY_RESULT, "see you"));
            clickInDialog(R.id.tv_qrcode);
            assertEquals("see you", ((DragQrcode) last(layout)).getContent());
            // After the first 7 elements, icon, image, barcode, text and QR code bring the count
            // to 12.
            assertEquals(12, layout.getChildCount());

            // Two undos take back the last two additions, 12 to 10, and one redo brings one back,
            // 11; idle lets each change reach the layout before it is counted.
            editor.findViewById(R.id.iv_undo).performClick();
            editor.findViewById(R.id.iv_undo).performClick();
            idle();
            assertEquals(10, layout.getChildCount());
            editor.findViewById(R.id.iv_redo).performClick();
            idle();
            assertEquals(11, layout.getChildCount());
        } finally {
            // Stopping in finally frees the port and the server even when an assertion fails.
            server.stop();
        }
    }
}
