/*
 * Builds an activity holding a QiScrollView with the EditorLayout, hands the editor its tool
 * buttons, pager views and a listener, and gives the tests helpers to settle, render and touch it.
 * idle runs the main looper's queued work and lays the window out; draw and touch call it, so
 * tests see positions after layout. draw renders the editor onto white so darkPixels can count ink
 * in a rectangle or an element's content area. touch sends a gesture straight to one view and
 * spaces taps out in time.
 */
package com.project.aimotech.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.BarcodeProperty;
import com.project.aimotech.basiclib.entity.GeometryProperty;
import com.project.aimotech.basiclib.entity.ImageProperty;
import com.project.aimotech.basiclib.entity.QrcodeProperty;
import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.editor.custom.QiScrollView;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;

import org.robolectric.Robolectric;

/**
 * An EditorLayout of 384 x 240 dots inside a QiScrollView of an activity, wired like EditorActivity
 * does: tool buttons, pager views and a global listener.
 */
public class EditorFixture {
    public final Activity activity;
    public final EditorLayout editor;
    public final ImageView remove, zoomIn, zoomOut, rotate, mode, undo, redo, align, copy, lock, move;
    public final View pager, first, last, prev, next;
    public final TextView indicator;
    /**
     * Wall-clock time at which the last touch ended; touch uses it to space gestures apart.
     */
    private long mLastTap;

    public EditorFixture() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library and every property's defaults are set up before the EditorLayout is created.
        LibraryKit.init(activity.getApplication(), null);
        TextProperty.load();
        BarcodeProperty.load();
        QrcodeProperty.load();
        GeometryProperty.load();
        ImageProperty.load();
        editor = new EditorLayout(activity);
        remove = button();
        zoomIn = button();
        zoomOut = button();
        rotate = button();
        mode = button();
        undo = button();
        redo = button();
        align = button();
        copy = button();
        lock = button();
        move = button();
        // The editor drives these buttons: tests press them with performClick and read isEnabled,
        // which the editor keeps up to date.
        editor.setDelegateRemove(remove);
        editor.setDelegateZoomIn(zoomIn);
        editor.setDelegateZoomOut(zoomOut);
        editor.setDelegateRotate(rotate);
        editor.setDelegateSelectMode(mode);
        editor.setDelegateUndo(undo);
        editor.setDelegateRedo(redo);
        editor.setDelegateAlign(align);
        editor.setDelegateCopy(copy);
        editor.setDelegateLock(lock);
        editor.setDelegateMove(move);
        pager = new View(activity);
        first = new View(activity);
        last = new View(activity);
        prev = new View(activity);
        next = new View(activity);
        indicator = new TextView(activity);
        // first and last jump the pages to the ends, prev and next step them one at a time; the
        // pager view is shown once paging is switched on.
        editor.addPager(pager, first, last);
        editor.addPagerIndicator(indicator);
        editor.setFlip(prev, next);
        // Every callback is empty: the editor gets a listener to call, and nothing reacts.
        editor.setGlobalListener(new EditorLayout.GlobalListener() {
            @Override
            public void onClick(DragView dragView, boolean isDoubleClick) {
            }

            @Override
            public void onTextSizeChange(int index) {
            }

            @Override
            public void onTextChange() {
            }

            @Override
            public void onRemove() {
            }
        });
        QiScrollView scrollView = new QiScrollView(activity);
        // The 384 x 240 layout params fix the editor's size, so the positions tests assert are in
        // these pixels.
        scrollView.addView(editor, new FrameLayout.LayoutParams(384, 240));
        activity.setContentView(scrollView);
        // Settled once, so every test starts from a laid-out editor.
        idle();
    }

    private ImageView button() {
        return new ImageView(activity);
    }

    /**
     * Runs posted work and lays the views out.
     */
    public void idle() {
        // Robolectric's main looper holds posted work until idled; it is run before measuring so
        // it can change the views, and again after layout for work the layout posts.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 1080 x 1920; layout params changed by a test take
        // effect here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The label as printed: the editor drawn on white, after layout.
     */
    public Bitmap draw() {
        idle();
        // The editor's image is drawn onto an opaque white bitmap of its size, because a
        // transparent pixel reads as 0x00000000, whose colour sum of 0 would count as dark in
        // darkPixels.
        Bitmap bitmap = BitmapUtil.getBitmap(editor);
        Bitmap white = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        new android.graphics.Canvas(white).drawBitmap(bitmap, 0, 0, null);
        return white;
    }

    /**
     * Dark pixels inside the rectangle of the bitmap.
     */
    public static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        // Bounds are clamped to the bitmap; right and bottom are exclusive, so 89, 70, 92, 72
        // covers 3 x 2 = 6 pixels.
        for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), right); x++) {
                int c = bitmap.getPixel(x, y);
                // A pixel is dark when red + green + blue is under 300: 0x404040 sums to 192 and
                // counts, while mid-grey 0x808080 sums to 384 and does not. Alpha is ignored.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 300) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int darkPixels(Bitmap bitmap, DragView view) {
        // The content bounds are used as bitmap coordinates, so the bitmap must be the editor
        // drawn from its own origin, as draw gives.
        return darkPixels(bitmap, view.getContentLeft(), view.getContentTop(), view.getContentRight(), view.getContentBottom());
    }

    /**
     * Touches the view along the points (view coordinates): down at the first, moves through the
     * middle ones, up at the last. The view must have been drawn. Taps on one view closer than
     * its double-tap window would count as a double tap, so they are spaced out.
     */
    public void touch(View view, float... xy) {
        // Drawing first lays everything out, so the view's touch areas match what is asserted
        // afterwards.
        draw();
        // The rest of a 450 ms gap since the last gesture ended: a touch 100 ms after the last one
        // sleeps 350 ms.
        long wait = mLastTap + 450 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }
        long time = SystemClock.uptimeMillis();
        // Points come in x, y pairs and an odd last value is ignored. Two equal pairs make a tap,
        // and repeating the last point sends a MOVE to it before the UP. A single pair sends only
        // DOWN.
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event of the gesture carries the same down and event time and the view's own
            // coordinates, since it goes to that view's dispatchTouchEvent and not through the
            // editor.
            MotionEvent event = MotionEvent.obtain(time, time, action, xy[i * 2], xy[i * 2 + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Idling after each event lets work the gesture posts run before the next event.
            idle();
        }
        mLastTap = System.currentTimeMillis();
    }
}
