package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertEquals;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * The D30 part as its tests drive it, in the app started from its manifest (AppFixture): the
 * editor reached through its route, taps and typing.
 */
public abstract class D30Fixture extends AppFixture {

    /** The editor's first-run guide is done. */
    @Before
    public void skipGuide() {
        guideDone(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen the app was asked to open last (ARouter starts routes from the app's context). */
    static String nextScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void guideDone(boolean done) {
        app().getSharedPreferences("SP_SHOW_D30_EDITOR_GUIDE", 0).edit()
                .putBoolean("EXTRA_SHOW_D30_EDITOR_GUIDE", !done).commit();
    }

    /** Signs a new account in as the login screen leaves it: token, and the user's info stored. */
    static UserInfo signIn(BackendServer server) {
        BackendCall.signIn(server, "secret88");
        BackendCall<UserInfo> info = new BackendCall<>();
        new UserApi().getUserInfo(info);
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

    /** The editor, opened through its route as the main screen and the login screen open it. */
    static D30EditorActivity editor() {
        return launch(D30EditorActivity.class, route());
    }

    static Intent route() {
        ARouter.getInstance().build("/D30/MainActivity").navigation();
        Intent route = shadowOf(app()).getNextStartedActivity();
        assertEquals(D30EditorActivity.class.getName(), route.getComponent().getClassName());
        return route;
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
}
