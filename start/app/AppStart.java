package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.project.aimotech.basiclib.http.ServerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.PrinterHost;
import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: starts the backend stand-in, puts a stand-in printer within Bluetooth reach,
 * boots the app from its manifest under Robolectric (QuinApplication), launches the launcher
 * activity (or the screen given) and saves a screenshot of what it shows.
 *
 * Run: mvn -q -B test -Dtest=AppStart [-Dstart.screen=<activity class>] [-Dstart.steps=<id>,<id>...]
 * [-Dstart.out=<png file>] (the normal test run skips this class: its name is no test name).
 * start.steps are the id names of the views to tap, one after another, on the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        AppHost.installProviders();
        // the app's server is the stand-in, at the port it was given (backend.port)
        ServerRepository.HOST_MAIN = BackendServer.start(BackendServer.configuredPort()).baseUrl();
        File out = new File(System.getProperty("start.out", "target/start/screen.png"));
        PrinterHost.place("Q002_8F21", "DC:0D:30:8F:21:01", -48, new File(out.getAbsoluteFile().getParentFile(), "printed"));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        String screen = System.getProperty("start.screen", "");
        Intent intent = screen.isEmpty() ? AppHost.launcherIntent()
                : new Intent().setClassName(AppHost.app(), screen);
        Activity activity = AppHost.launch(intent);
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            if (!AppHost.tap(step.trim())) {
                throw new IllegalArgumentException("no view \"" + step.trim() + "\" on " + activity.getLocalClassName());
            }
            activity = AppHost.follow(activity);
        }
        AppHost.settle();
        System.out.println("[start] " + activity.getLocalClassName() + " -> "
                + AppHost.screenshot(activity, out).getAbsolutePath());
    }
}
