package app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's screen: launches the app's activities under Robolectric as the system would, follows
 * the activities they start, taps views by id name and draws what the windows show. Shared by the
 * start (AppStart) and the tests.
 */
public final class AppHost {

    /** Time the app's clock moves on per step while the host waits (animations, delayed posts). */
    private static final Duration STEP = Duration.ofMillis(50);

    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    private AppHost() {
    }

    /** Forgets the activities of an earlier run (static state outlives a test in one sandbox). */
    public static void reset() {
        launched.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the content providers of the app's manifest, as the system does when the app's
     * process starts (Robolectric creates them only when first queried), and gives the device's
     * storage free space.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the device's storage has room (Robolectric reports none, and downloads check it)
        ShadowStatFs.registerStats("/", 262144, 131072, 131072);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            launched.add(controller);
            Activity activity = controller.setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The launcher activity of the app's manifest. */
    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity");
        }
        return intent;
    }

    /** Launches the activity started last since the previous call, if any, else returns current. */
    public static Activity follow(Activity current) {
        Intent next = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            next = i;
        }
        return next == null || next.getComponent() == null ? current : launch(next);
    }

    /** The next activity started (null if none), without launching it. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the app's background work (HTTP, Rx, Bluetooth) has settled, and
     * closes the activities that finished, as the system would.
     */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
            if (controller.get().isFinishing()) {
                launched.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The view with this id name in the top-most window that has one (activity, dialog, popup). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = shownWithId(roots.get(i), id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    private static View shownWithId(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownWithId(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView with exactly this text in the top-most window that has one. */
    public static TextView findText(CharSequence text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView view = withText(roots.get(i), text.toString());
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text, or the nearest clickable view holding it. */
    public static boolean tapText(CharSequence text) {
        View view = findText(text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    /** Taps the view with this id name; false if no window shows one. */
    public static boolean tap(String idName) {
        View view = find(idName);
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    /** The root views of the open windows, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(instance));
            for (ActivityController<? extends Activity> controller : launched) {
                if (controller.get().isFinishing()) {
                    roots.remove(controller.get().getWindow().getDecorView());
                }
            }
            // z-order: activity windows under dialogs and popups, later ones above earlier ones
            roots.sort((a, b) -> Integer.compare(type(a), type(b)));
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int type(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
    }

    /**
     * Draws the open windows, bottom first, onto one screen-sized picture (NATIVE graphics), and
     * writes it as PNG to file.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            if (!root.isShown() || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            int x = 0;
            int y = 0;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                int gravity = lp.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : lp.gravity;
                int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                x = h == Gravity.LEFT || h == Gravity.START ? lp.x
                        : h == Gravity.RIGHT || h == Gravity.END ? width - root.getWidth() - lp.x
                        : (width - root.getWidth()) / 2 + lp.x;
                y = v == Gravity.TOP ? lp.y
                        : v == Gravity.BOTTOM ? height - root.getHeight() - lp.y
                        : (height - root.getHeight()) / 2 + lp.y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
