/*
 * Each test gets a fresh FakeMediaStore registered under MediaStore's authority and a plain
 * Activity as host. addImage puts rows in through the resolver, so the picker reads them like real
 * media. A test opens the picker through Matisse's builder from the host, takes the intent the
 * host started and builds D30MatisseActivity with it. It then drives the grid, the album popup and
 * the apply button, and reads the result with Matisse.obtainPathResult.
 */
package com.zhihu.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.LibraryKit;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.D30MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * The picker as the callers open it, over images the test puts in the device's MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Must match the toast text exactly, since the second test compares against it.
     */
    private static final String TIP = "At most 4 pictures";
    private Activity host;

    @Before
    public void setUp() {
        LibraryKit.init(RuntimeEnvironment.getApplication(), Activity.class);
        // A new provider per test keeps images from earlier tests out of the grid.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void addImage(String path, long bucketId, String bucket, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // Newer dates come first in the grid: in the first test new.jpg (200) sits at position 1
        // and old.jpg (100) at position 2.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Opens the picker the way d30 FeedBackActivity does and returns it, laid out. */
    private D30MatisseActivity openLikeFeedBack() {
        Matisse.from(host)
                .countable(true)
                .maxSelectable(4)
                .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                .setMaximumNumberTipString(TIP)
                .D30ForResult(1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // 1 is the request code passed to D30ForResult(1).
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(D30MatisseActivity.class, started.intent).setup().get();
    }

    private static View cell(D30MatisseActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Idling lets the grid bind its rows; without it findViewHolderForAdapterPosition can
        // return null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickImages_confirmReturnsThePickedPath() {
        addImage("/sdcard/DCIM/Camera/old.jpg", 11, "Camera", 100);
        addImage("/sdcard/DCIM/Camera/new.jpg", 11, "Camera", 200);
        D30MatisseActivity picker = openLikeFeedBack();

        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // The camera cell is present because CaptureStrategy was given true.
        assertEquals(3, grid.getAdapter().getItemCount()); // the camera cell, then both images
        cell(picker, 2).performClick(); // the older image
        TextView apply = picker.findViewById(R.id.button_apply);
        // The label shows picked count over maxSelectable: 1 of 4.
        assertEquals("Confirm (1/4)", apply.getText().toString());
        apply.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList("/sdcard/DCIM/Camera/old.jpg"),
                Matisse.obtainPathResult(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void pickImages_beyondMaxSelectableShowsTheTip() {
        for (int i = 1; i <= 5; i++) {
            // Dates 1 to 5 put 5.jpg at position 1 and 1.jpg at position 5, so the fifth click is
            // the one over the limit.
            addImage("/sdcard/DCIM/Camera/" + i + ".jpg", 11, "Camera", i);
        }
        D30MatisseActivity picker = openLikeFeedBack();
        for (int position = 1; position <= 5; position++) {
            cell(picker, position).performClick();
        }

        TextView tip = ShadowToast.getLatestToast().getView()
                .findViewById(com.project.aimotech.basiclib.R.id.tv_text);
        assertEquals(TIP, tip.getText().toString());
        // The refused fifth cell stays unchecked and the count stays at 4 of 4.
        assertFalse(((android.widget.CheckBox) cell(picker, 5).findViewById(R.id.check_view)).isChecked());
        assertEquals("Confirm (4/4)", ((TextView) picker.findViewById(R.id.button_apply)).getText().toString());
    }

    @Test
    public void albumSwitch_listsAlbumsWithCountsAndReloadsTheGrid() {
        addImage("/sdcard/DCIM/Camera/a.jpg", 11, "Camera", 1);
        addImage("/sdcard/DCIM/Camera/b.jpg", 11, "Camera", 3);
        addImage("/sdcard/Pictures/Screenshots/c.jpg", 22, "Screenshots", 2);
        // The main app's screens open it with forResult.
        Matisse.from(host)
                .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                .maxSelectable(1)
                .forResult(1);
        // forResult opens the same D30MatisseActivity as D30ForResult.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        D30MatisseActivity picker = Robolectric.buildActivity(D30MatisseActivity.class, started).setup().get();

        picker.findViewById(R.id.selected_album).performClick();
        PopupWindow albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(albums.isShowing());
        // The album list fills only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = albums.getContentView().findViewById(R.id.rv_album);
        assertEquals(3, list.getAdapter().getItemCount());
        // "All images" counts all three rows; each bucket counts its own.
        String[][] expected = {{"All images", "(3)"}, {"Camera", "(2)"}, {"Screenshots", "(1)"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.album_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.album_media_count)).getText().toString());
        }

        // Position 2 is Screenshots, one image.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.selected_album)).getText().toString());
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount()); // no camera cell outside "All images"
        // With no camera cell, position 0 is the single Screenshots image, c.jpg.
        cell(picker, 0).performClick();
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals(Collections.singletonList("/sdcard/Pictures/Screenshots/c.jpg"),
                Matisse.obtainPathResult(shadowOf(picker).getResultIntent()));
    }
}
