package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.resource.TempletFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A user who saved labels while signed out signs in: the template home uploads the local labels
 * once, going on from the one it had reached when it stopped halfway before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MigrationTest extends TempletFixture {

    /** One background thread for the app's io work, so the test can tell when it is all done. */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Before
    public void useOneIoThread() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        io.shutdown();
    }

    /** Runs the io work and the main thread's answers to it, hop by hop, until both are done. */
    private void drain() throws Exception {
        for (int i = 0; i < 6; i++) {
            io.submit(() -> {
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> serverNames() {
        BackendCall<ResultPagerDto<List<Templet>>> call = new BackendCall<>();
        new ResourceApi().getUserTemplateList(1, 20, call);
        List<String> names = new ArrayList<>();
        for (Templet t : call.await().getData()) {
            names.add(t.name);
        }
        return names;
    }

    @Test
    public void localLabelsUploadedOnceFromWhereItStopped() throws Exception {
        // three labels saved offline, as the editor saves them
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.WHITE);
        for (int i = 1; i <= 3; i++) {
            String json = "{\"id\":" + i + ",\"name\":\"Box " + i + "\",\"width\":40,\"height\":30,\"degree\":0,\"paperType\":2,"
                    + "\"states\":[{\"type\":0,\"x\":8,\"y\":8,\"width\":-2,\"height\":-2,\"content\":\"Box " + i + "\",\"textSizeIndex\":5,"
                    + "\"lineSpacingMult\":1.0,\"lineSpacingAdd\":-1.0,\"dataType\":1}]}";
            assertTrue(FileManager.saveTempletFile(i, json, thumb));
            int id = i;
            io(() -> db().templetDao().insert(new TempletDo(id, "Box " + id, null, null, "40", "30", "0", 0, null, null)));
        }
        BackendCall.signIn(backend, "secret88");
        // signed in on this device before; an earlier start had reached the second label
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isNewUser", true).putLong("lastUserTempletsId", 2).commit();

        launch(HomeActivity.class, new Intent());
        waitFor(() -> sp.getLong("lastUserTempletsId", 0) == -1);
        assertEquals(Arrays.asList("Box 3", "Box 2"), serverNames());

        // the next start uploads nothing again
        launch(HomeActivity.class, new Intent());
        drain();
        assertEquals(Arrays.asList("Box 3", "Box 2"), serverNames());
    }
}
