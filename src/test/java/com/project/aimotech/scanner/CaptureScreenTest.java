package com.project.aimotech.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.scanner.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {

    public static class Screen extends CaptureActivity {
        final List<String> results = new ArrayList<>();
        final int cropId = View.generateViewId();
        final int lineId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            View crop = new View(this);
            crop.setId(cropId);
            root.addView(crop, new FrameLayout.LayoutParams(200, 200));
            ImageView line = new ImageView(this);
            line.setId(lineId);
            root.addView(line, new FrameLayout.LayoutParams(200, 4));
            setContentView(root);
        }

        void decoded(String result) {
            handleDecode(result);
        }

        @Override
        protected void onScanSuccess(String result) {
            results.add(result);
        }

        @Override
        protected int getCropViewId() {
            return cropId;
        }

        @Override
        protected int getLineId() {
            return lineId;
        }
    }

    @Test
    public void screenRunsWithoutCameraFramesAndReportsOneResult() {
        LibraryKit.init(RuntimeEnvironment.getApplication(), null);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class);
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screen screen = controller.setup().get();
        screen.decoded("first");
        screen.decoded("second");
        controller.pause().resume().pause().stop().destroy();
        assertEquals(1, screen.results.size());
        assertEquals("first", screen.results.get(0));
    }
}
