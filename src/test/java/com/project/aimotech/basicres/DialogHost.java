package com.project.aimotech.basicres;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.project.aimotech.basicres.widget.loopview.LoopView;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Test support: an AppCompat activity to show dialogs on, looper idling, and a finger that drags
 * a wheel.
 */
public final class DialogHost {

    private DialogHost() {
    }

    public static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Runs what is due on the main looper, animations included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Drags the wheel by whole rows (positive: later items come to the middle), slowly enough not to fling. */
    public static void drag(LoopView wheel, int rows) {
        float rowHeight = (float) wheel.getHeight() / 7;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = Math.abs(rows) * 4;
        for (int i = 1; i <= steps; i++) {
            float moved = rows * rowHeight * i / steps;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100L, MotionEvent.ACTION_MOVE, x, y - moved, 0));
        }
        float end = y - rows * rowHeight;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 100L + 1000, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 100L + 2000, MotionEvent.ACTION_UP, x, end, 0));
        idle();
    }
}
