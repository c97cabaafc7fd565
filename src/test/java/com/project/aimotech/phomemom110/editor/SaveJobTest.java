/*
 * Builds a five-element label and saves it in two ways, then reopens it the way the template lists
 * do. Offline, the save lands in the local database under tag 0, and the reopened editor must give
 * the same element states. Online, the test registers on a BackendServer to get a token and points
 * the app at that server. The save then lands under tag 368 and on the backend, and the reopened
 * states are compared field by field. The offline test also covers save as, which asks for a name
 * and adds a second row, and back after a change, which asks whether to save.
 */
package com.project.aimotech.phomemom110.editor;

import static com.project.aimotech.phomemom110.editor.Screens.clickInDialog;
import static com.project.aimotech.phomemom110.editor.Screens.idle;
import static com.project.aimotech.phomemom110.editor.Screens.tool;
import static com.project.aimotech.phomemom110.editor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Saving a label offline (local format) and online (standard format on the backend), then
 * reopening it as the template lists do; save as asks a name, and back with changes asks to save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveJobTest {
    @Before
    public void start() {
        Screens.start();
    }


    @After
    public void tearDown() {
        // The online test stores a login token in this static field, and clearing it here keeps
        // the token from reaching later tests.
        UniRequestInterceptor.token = "";
    }

    /** Text (bold, centred), barcode, QR code (level H), dashed line and circle. */
    private static EditorActivity label() {
        EditorActivity editor = Screens.newLabel("Jam", 40, 30);
        EditorLayout layout = editor.findViewById(R.id.editor);
        for (int position : new int[]{0, 1, 2, 6, 7}) {
            tool(editor, position);
            editor.onBackPressed();
        }
        QiTextView text = (QiTextView) ((DragView) layout.getChildAt(0)).getView();
        layout.setContent(text, "Jam 1");
        layout.setBold(text, true);
        layout.setTextAlign(text, 2);
        // Error correction 4, line style 2 and figure 4 are the values both tests later read back
        // from the reopened states.
        layout.setErrorCorrection((com.project.aimotech.editor.dragview.DragQrcode) layout.getChildAt(2), 4);
        layout.setLineStyle((com.project.aimotech.editor.dragview.DragLine) layout.getChildAt(3), 2);
        layout.setFigure((com.project.aimotech.editor.dragview.DragFigure) layout.getChildAt(4), 4);
        return editor;
    }

    /**
     * Collects each element's state in child order, so two layouts can only match if their
     * elements appear in the same order.
     */
    private static List<Object> states(EditorLayout layout) {
        List<Object> states = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            states.add(((DragView) layout.getChildAt(i)).getState());
        }
        return states;
    }

    private static List<TempletDo> rows(int tag) {
        // Blocks on the Room query run on the io scheduler. The tests find offline saves under tag
        // 0 and backend saves under tag 368.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).templetDao()
                .getTempletByTag(tag).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** The editor opened on a saved template, as the template lists open it. */
    private static EditorActivity reopen(long id, int count) throws Exception {
        // The template id and editor type 273 are the extras this helper gives the editor,
        // matching the type Screens.newLabel uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(EditorActivity.KEY_TEMPLET_ID, id).putExtra(EditorActivity.EXTRA_EDITOR_TYPE, 273);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        EditorLayout layout = editor.findViewById(R.id.editor);
        // The template's elements appear after setup, so the helper waits until all count children
        // are on the layout.
        until(() -> layout.getChildCount() == count);
        return editor;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void offlineSaveReopensAsSavedThenSaveAsAndBackAsk() throws Exception {
        EditorActivity editor = label();
        EditorLayout layout = editor.findViewById(R.id.editor);
        editor.findViewById(R.id.tv_save).performClick();
        clickInDialog(R.id.btn_save);
        // The save finishes after the dialog closes, so the test polls the table until the row is
        // there.
        until(() -> rows(0).size() == 1);
        assertEquals("Jam", rows(0).get(0).name);

        EditorActivity reopened = reopen(rows(0).get(0).id, 5);
        // The title shows the size and then the name, e.g. width 40 and height 30 with name Jam
        // give (40*30)Jam.
        assertEquals("(40*30)Jam", title(reopened));
        Gson gson = new Gson();
        // The states are compared as Gson JSON, so every serialised field must survive the local
        // save and reload.
        assertEquals(gson.toJson(states(layout)), gson.toJson(states(reopened.findViewById(R.id.editor))));

        reopened.findViewById(R.id.tv_save).performClick();
        // Save as asks for a new name, then adds a second row and renames the open editor.
        clickInDialog(R.id.btn_sava_as);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Jam 2");
        clickInDialog(R.id.btn_positive);
        until(() -> rows(0).size() == 2);
        assertEquals("(40*30)Jam 2", title(reopened));

        // Adding a line marks the label as changed. The first back closes the line's panel, and
        // the second back opens the save prompt.
        tool(reopened, 6);
        reopened.onBackPressed();
        reopened.onBackPressed();
        clickInDialog(R.id.btn_not_save);
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void onlineSaveReopensFromTheBackendTemplate() throws Exception {
        int port;
        // Binding port 0 gets a free port number, and the socket is closed right away so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendServer server = BackendServer.start(port);
        try {
            post(server, "verify/scode?account=13800000002&scenes=1&authType=1");
            String reply = post(server, "auth/register?mobile=13800000002&password=secret2&code="
                    + server.lastCode("13800000002"));
            // The token is taken from the register reply by pattern and stored where both the
            // app's requests and post read it.
            UniRequestInterceptor.token = reply.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
            // Points the app's backend client at the test server, so the save goes there.
            ServerRepository.HOST_MAIN = server.baseUrl();
            EditorActivity editor = label();
            editor.findViewById(R.id.tv_save).performClick();
            clickInDialog(R.id.btn_save);
            until(() -> rows(368).size() == 1);
            // A successful online save sets RESULT_OK on the editor.
            assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(editor).getResultCode());
            // The backend's template list must include a template named Jam.
            assertTrue(post(server, "api/material/queryUserTemplate?pageSize=10&pageNum=1").contains("\"templateName\":\"Jam\""));

            EditorActivity reopened = reopen(rows(368).get(0).id, 5);
            assertEquals("(40*30)Jam", title(reopened));
            List<Object> before = states(editor.findViewById(R.id.editor));
            List<Object> after = states(reopened.findViewById(R.id.editor));
            MultTextState text = (MultTextState) after.get(0);
            // The standard format is checked field by field rather than as whole JSON, against the
            // values label() set and the original x position and barcode content.
            assertEquals("Jam 1", text.content);
            assertTrue(text.isBold);
            assertEquals(2, text.textAlign);
            assertEquals(((MultTextState) before.get(0)).x, text.x);
            assertEquals(((BarcodeState) before.get(1)).content, ((BarcodeState) after.get(1)).content);
            assertEquals(4, ((QrcodeState) after.get(2)).errorCorrection);
            assertEquals(2, ((LineState) after.get(3)).lineStyle);
            assertEquals(4, ((FigureState) after.get(4)).figure);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    private static String post(BackendServer server, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        if (!UniRequestInterceptor.token.isEmpty()) {
            connection.setRequestProperty("token", UniRequestInterceptor.token);
        }
        // HttpURLConnection throws on an error status when the stream is opened, so a refused
        // request fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
