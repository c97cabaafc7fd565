package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.phomemom110.d30.D30Application;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import host.PrinterHost;
import standin.backend.BackendServer;

/**
 * The D30 part's own start: starts the backend stand-in, puts a stand-in D30 printer within
 * Bluetooth reach, boots the D30 part alone (D30Application) under Robolectric, opens
 * D30EditorActivity and saves a screenshot of what it shows.
 *
 * Run: mvn -q -B test -Dtest=D30Start [-Dstart.out=<png file>] (the normal test run skips this
 * class: its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = D30Application.class, qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30Start {

    @Test
    public void start() throws Exception {
        // the app's server is the stand-in, at the port it was given (backend.port)
        ServerRepository.HOST_MAIN = BackendServer.start(BackendServer.configuredPort()).baseUrl();
        AppHost.installProviders();
        File out = new File(System.getProperty("start.out", "target/start/d30.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        PrinterHost.place("D30_5A1F", "DC:0D:30:5A:1F:01", -45, new File(out.getParentFile(), "printed"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity editor = Robolectric.buildActivity(D30EditorActivity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("[start] " + editor.getLocalClassName() + " -> " + out);
    }
}
