package com.project.aimotech.phomemom110.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.editor.EditorFixture;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.loader.Saver;
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.TempletLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * A label saved offline (the local format) and online (the standard format through the backend)
 * is loaded back by the template loader, as reopening it from the print history or the template
 * lists does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLoadTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static LabelProperty label() {
        LabelProperty label = new LabelProperty();
        label.name = "Box";
        label.width = 48;
        label.height = 30;
        label.paperType = 2;
        label.direction = 90;
        return label;
    }

    /** A text, a barcode, a QR code, a dashed line and a circle, with some properties changed. */
    private static void fill(EditorLayout editor) {
        QiTextView text = (QiTextView) editor.addText("Label 1").getView();
        editor.setBold(text, true);
        editor.setTextAlign(text, 2);
        editor.addBarcode("123456789012");
        editor.setErrorCorrection(editor.addQrcode("hello"), 4);
        editor.setLineStyle(editor.addLine(), 2);
        editor.setFigure(editor.addFigure(), 4);
        editor.clearSelected(null);
    }

    private static List<Object> states(EditorLayout editor) {
        List<Object> states = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            states.add(((DragView) editor.getChildAt(i)).getState());
        }
        return states;
    }

    private static Templet load(EditorFixture fixture, long id) throws Exception {
        Templet[] page = {null};
        boolean[] done = {false};
        new TempletLoader(fixture.editor).loader(id, new TempletLoader.LoadCompleteListener() {
            @Override
            public void onLoadPageComplete(Templet templet) {
                page[0] = templet;
            }

            @Override
            public void onLoadPageError() {
            }

            @Override
            public void onLoadComplete(boolean isDownloadTemplet) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        fixture.idle();
        return page[0];
    }

    private static Saver.SaveListener listener(boolean[] done) {
        return new Saver.SaveListener() {
            @Override
            public void saveComplete() {
                done[0] = true;
            }

            @Override
            public void saveError() {
            }
        };
    }

    @Test
    public void offlineSaveReopensEveryElementUnchanged() throws Exception {
        EditorFixture editing = new EditorFixture();
        fill(editing.editor);
        editing.idle();
        boolean[] saved = {false};
        new Saver().save(1001L, label(), editing.editor, listener(saved));
        waitFor(() -> saved[0]);

        EditorFixture reopened = new EditorFixture();
        Templet templet = load(reopened, 1001L);
        assertEquals("Box", templet.name);
        assertEquals(48, templet.width);
        assertEquals(90, templet.degree);
        assertEquals(2, templet.paperType);
        Gson gson = new Gson();
        assertEquals(gson.toJson(states(editing.editor)), gson.toJson(states(reopened.editor)));
    }

    @Test
    public void onlineSaveReopensTheStandardTemplate() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendServer server = BackendServer.start(port);
        try {
            EditorFixture editing = new EditorFixture();
            post(server, "verify/scode?account=13800000001&scenes=1&authType=1");
            String reply = post(server, "auth/register?mobile=13800000001&password=secret1&code="
                    + server.lastCode("13800000001"));
            UniRequestInterceptor.token = reply.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
            ServerRepository.HOST_MAIN = server.baseUrl();
            fill(editing.editor);
            editing.idle();
            boolean[] saved = {false};
            new Saver().saveV2(2002L, Saver.SAVE_TYPE_USER, 0, label(), editing.editor, listener(saved), 0);
            waitFor(() -> saved[0]);
            List<TempletDo> rows = new ArrayList<>();
            waitFor(() -> {
                rows.addAll(AppDatabase.getInstance(LibraryKit.getContext()).templetDao()
                        .getTempletByTag(368).subscribeOn(Schedulers.io()).blockingGet());
                return !rows.isEmpty();
            });

            EditorFixture reopened = new EditorFixture();
            Templet templet = load(reopened, rows.get(0).id);
            assertEquals("Box", templet.name);
            assertEquals(90, templet.degree);
            List<Object> before = states(editing.editor);
            List<Object> after = states(reopened.editor);
            assertEquals(before.size(), after.size());
            MultTextState text = (MultTextState) after.get(0);
            assertEquals("Label 1", text.content);
            assertTrue(text.isBold);
            assertEquals(2, text.textAlign);
            assertEquals(((MultTextState) before.get(0)).x, text.x);
            assertEquals("123456789012", ((BarcodeState) after.get(1)).content);
            assertEquals(4, ((QrcodeState) after.get(2)).errorCorrection);
            assertEquals("hello", ((QrcodeState) after.get(2)).content);
            assertEquals(2, ((LineState) after.get(3)).lineStyle);
            assertEquals(4, ((FigureState) after.get(4)).figure);
        } finally {
            UniRequestInterceptor.token = "";
            server.stop();
        }
    }

    private static String post(BackendServer server, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
