package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;
import com.project.aimotech.printer.PrinterKit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.AppHost;

import standin.backend.BackendServer;

/** The D30 part as its tests drive it: the backend stand-in, the editor, taps and typing. */
final class D30Fixture {

    private D30Fixture() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The backend stand-in running, the app signed out, the editor's first-run guide done, and
     * the manifest's providers and free storage as a device has them (AppHost).
     */
    static BackendServer backend() {
        BackendServer server = BackendServer.start(BackendServer.configuredPort());
        AppHost.installProviders();
        UniRequestInterceptor.token = "";
        PrinterInfo.isConnect = false;
        PrinterInfo.isPrinting = false;
        guideDone(true);
        return server;
    }

    static void guideDone(boolean done) {
        app().getSharedPreferences("SP_SHOW_D30_EDITOR_GUIDE", 0).edit()
                .putBoolean("EXTRA_SHOW_D30_EDITOR_GUIDE", !done).commit();
    }

    /** Signs a new account in as the login screen leaves it: token, and the user's info stored. */
    static UserInfo signIn(BackendServer server) {
        BackendCall.signIn(server, "secret88");
        BackendCall<UserInfo> info = new BackendCall<>();
        new UserApi().getUserInfoWithLoading(info);
        UserInfo user = info.await();
        app().getSharedPreferences("basic_info_sp", 0).edit()
                .putString("userToken", UniRequestInterceptor.token)
                .putString("userInfoJson", new Gson().toJson(user)).commit();
        return user;
    }

    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            pause(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's background calls and posted work settle. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            idle();
            pause(10);
        }
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c.get();
    }

    static D30EditorActivity editor() {
        return launch(D30EditorActivity.class, new Intent(app(), D30EditorActivity.class));
    }

    /** The activity the given one started last, launched. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue(next.getComponent().getClassName(), cls.getName().equals(next.getComponent().getClassName()));
        return launch(cls, next);
    }

    static FixEditView box(D30EditorActivity editor, int i) {
        return (FixEditView) editor.getLabelContentView().getChildAt(i);
    }

    /** Taps a text box and types text at its end, as the keyboard does. */
    static FixEditView type(D30EditorActivity editor, int i, String text) {
        FixEditView box = box(editor, i);
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        box.getText().append(text);
        idle();
        return box;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        settle();
    }

    /** The text of the last toast (ToastUtil shows it in a view of its own). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = toast.getView().findViewById(com.project.aimotech.basiclib.R.id.tv_text);
        return text.getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String str(Context context, int id) {
        return context.getString(id);
    }

    static void disconnectPrinter() {
        if (PrinterInfo.isConnect) {
            PrinterKit.disconnect();
            until(() -> !PrinterInfo.isConnect);
        }
    }
}
