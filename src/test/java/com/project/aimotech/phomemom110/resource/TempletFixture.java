package com.project.aimotech.phomemom110.resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * Base of the template library tests: the library, the printer kit and a fresh database as the
 * app starts them, signed out, with the backend stand-in running; screens are started with the
 * intents the program gives them.
 */
public abstract class TempletFixture {

    protected BackendServer backend;

    @Before
    public void startHost() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
        LibraryKit.init(RuntimeEnvironment.getApplication(), Activity.class);
        PrinterKit.init(RuntimeEnvironment.getApplication());
        ServerRepository.HOST_MAIN = backend.baseUrl();
        UniRequestInterceptor.token = "";
        PrinterInfo.serial = "M002";
        // static state that an earlier test in this sandbox may have left
        TypefaceLoader.clear();
        StateActivity.mCurrentShareTag = "";
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        Field download = OkDownload.class.getDeclaredField("singleton");
        download.setAccessible(true);
        download.set(null, null);
        // the download library's provider of the manifest, as the system starts it (Robolectric
        // does not), and a device whose storage has room for downloads
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /** A folder for files the host hands the app. */
    protected static File folder() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host");
        dir.mkdirs();
        return dir;
    }

    protected static AppDatabase db() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs database work off the main thread, as Room requires, and waits for it. */
    protected static <T> T io(Callable<T> work) {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            thread.shutdown();
        }
    }

    protected static void io(Runnable work) {
        io(() -> {
            work.run();
            return null;
        });
    }

    /** Runs the main looper (and its clock) until the condition holds, at most about 10 s. */
    protected static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    protected static void waitFor(BooleanSupplier condition) {
        assertTrue(until(condition));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of the activity's fragment of this class (a tab or the search overlay). */
    protected static View fragmentView(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The texts the list's rows show in the TextView with this id. */
    protected static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The list's row whose TextView with this id shows the text. */
    protected static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
