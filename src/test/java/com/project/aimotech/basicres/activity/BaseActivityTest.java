/*
 * Checks what BaseActivity gives a screen: the toolbar title, the permission path for a missing
 * and for an already held permission, a fragment's own permission request, the loading dialog and
 * the back button. ScreenActivity records what reaches onPermissionsGranted, and answer feeds the
 * permission screen's result back so each request completes as it would on a device.
 */
package com.project.aimotech.basicres.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basicres.DialogHost;
import com.project.aimotech.basicres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class ScreenActivity extends BaseActivity {
        /**
         * Grows by one entry per grant callback, so index 1 holds the second grant.
         */
        final List<String> granted = new ArrayList<>();
        /**
         * Request code of the latest grant callback.
         */
        int grantedCode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_toolbar);
            initToolBar();
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            grantedCode = requestCode;
            // A null list is what the already-held path delivers, as the second request below
            // expects.
            granted.add(perms == null ? "held" : perms.toString());
        }
    }

    public static class AskingFragment extends Fragment {
        /**
         * Grant results of the fragment's last request; null until it is answered.
         */
        int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            results = grantResults;
        }
    }

    /** The system's permission screen answers the last request. */
    private static void answer(Activity activity, String[] permissions, int result) {
        // The permission request shows up as an activity started for result; its intent is reused
        // so the reply is routed back to that same request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The results extra holds one value, so permissions passed here must have a single entry.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    @Test
    public void toolbarPermissionsAndLoading() {
        LibraryKit.init(RuntimeEnvironment.getApplication(), null);
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_toolbar_title);
        // Both the resource and the string overload of setTitle must reach the toolbar's title
        // view.
        activity.setTitle(R.string.download);
        assertEquals(activity.getString(R.string.download), title.getText().toString());
        activity.setTitle("Labels");
        assertEquals("Labels", activity.getTitles());

        // Not held: the system is asked, and its answer reaches onPermissionsGranted.
        String[] camera = {Manifest.permission.CAMERA};
        activity.requestPermissions(activity.PERMISSION_CAMERA, camera, R.string.permission_camera);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.PERMISSION_CAMERA, request.requestCode);
        assertTrue(activity.granted.isEmpty());
        // Granting in the application shadow as well makes the later request for the same
        // permission find it held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(activity, camera, PackageManager.PERMISSION_GRANTED);
        assertEquals(activity.PERMISSION_CAMERA, activity.grantedCode);
        assertEquals(Collections.singletonList("[" + Manifest.permission.CAMERA + "]"), activity.granted);
        // Held already: granted at once.
        activity.requestPermissions(7, camera, R.string.permission_camera);
        assertEquals(7, activity.grantedCode);
        assertEquals("held", activity.granted.get(1));

        // A fragment's own request gets its own answer.
        AskingFragment fragment = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "asking").commitNow();
        // The fragment's request runs through its host activity, which is why answer is called on
        // the activity.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4099);
        answer(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PackageManager.PERMISSION_DENIED);
        assertEquals(PackageManager.PERMISSION_DENIED, fragment.results[0]);

        activity.showLoading();
        assertTrue(activity.getLoadingDialog().isShowing());
        activity.hideLoading();
        assertFalse(activity.getLoadingDialog().isShowing());

        activity.findViewById(R.id.iv_back).performClick();
        // The back arrow's finish only shows after the looper has run.
        DialogHost.idle();
        assertTrue(activity.isFinishing());
    }
}
