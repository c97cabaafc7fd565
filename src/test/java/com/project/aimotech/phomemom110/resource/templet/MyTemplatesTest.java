/*
 * Drives the user's template lists on the online and offline template homes through Robolectric.
 * Each test seeds data first, either through ResourceApi calls after signing in or through rows
 * inserted in the local database. It then launches a home, scrolls a tab's RecyclerView to its end
 * to pull more pages, and checks row names, the footer text, deletions in both the list and the
 * data source, and the Intent that a tap starts. Item counts in the waits include one footer row
 * after the templates. The middle test recreates each home and checks that the downloads tab still
 * lists its template afterwards.
 */
package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.TempletFixture;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.TemplateDetailActivity;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.TemplateFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.TypeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * My templates: the user's saved and downloaded templates on the server (signed in) and the local
 * ones (signed out), page by page, opened and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTemplatesTest extends TempletFixture {

    /**
     * Every tab page in these tests keeps its templates in rv_templet, so one lookup serves the
     * saved and downloaded tabs of both homes.
     */
    private static RecyclerView list(View page) {
        return page.findViewById(R.id.rv_templet);
    }

    /** Shows the list's end, where the next page is asked for. */
    private static void scrollToEnd(RecyclerView list) {
        // getItemCount() - 1 is the last row, the footer. Idling the main looper lets the scroll
        // lay out before the caller checks the list or waits on it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deleting takes two taps: the row's own delete icon, then the positive button of the dialog
     * it opens. getLatestDialog is the dialog shown most recently, so the icon must show its
     * dialog straight away.
     */
    private static void confirmDelete(RecyclerView list, String name) {
        row(list, R.id.tv_name, name).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void onlineSavedAndDownloaded() throws Exception {
        BackendCall.signIn(backend, "secret88");
        ResourceApi api = new ResourceApi();
        // One template JSON is read once and written out 21 times with only its name changed, from
        // "Shelf label" to "Label 1" … "Label 21", so the uploads differ by name alone.
        String json = new String(Files.readAllBytes(Paths.get("stubs/standin/backend/seed/files/template_1003.json")), StandardCharsets.UTF_8);
        for (int i = 1; i <= 21; i++) {
            File file = new File(folder(), "label" + i + ".json");
            Files.write(file.toPath(), json.replace("\"Shelf label\"", "\"Label " + i + "\"").getBytes(StandardCharsets.UTF_8));
            BackendCall<Templet> saved = new BackendCall<>();
            // Each save is awaited before the next one starts, so the server stores them in the
            // order 1 to 21. Newest first then puts Label 21 at the top and Label 1 alone on the
            // last page.
            api.saveUserTemplate(file.getPath(), 0, 0, saved);
            saved.await();
        }
        // Two downloads by id. 1002 is downloaded last and later shows as "Sale price" above
        // "Price tag", which opens with id 1001.
        for (String id : Arrays.asList("1001", "1002")) {
            BackendCall<Integer> downloaded = new BackendCall<>();
            api.saveDownloadTemplate(id, downloaded);
            downloaded.await();
        }

        HomeActivity home = launch(HomeActivity.class, new Intent());
        RecyclerView saved = list(fragmentView(home, TemplateFragment.class));
        // The adapter can still be null right after launch, so it is checked before counting. 11
        // rows are the first page of 10 templates plus the footer.
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 11);
        // the second page fails while the session is gone; retry shows the list from page 1
        String token = UniRequestInterceptor.token;
        // The old token is put back only after the tip shows. That way the failing request is the
        // one the scroll started, and the refresh runs with the session again.
        UniRequestInterceptor.token = "";
        scrollToEnd(saved);
        View tip = fragmentView(home, TemplateFragment.class).findViewById(R.id.ll_tip_container);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        UniRequestInterceptor.token = token;
        tip.findViewById(R.id.ll_refresh).performClick();
        waitFor(() -> tip.getVisibility() == View.GONE);
        // After the retry the list has restarted at page 1, so the newest template, Label 21, is
        // back at the top.
        assertEquals("Label 21", texts(saved, R.id.tv_name).get(0));
        scrollToEnd(saved);
        // the second and third pages of the user's templates, newest first
        waitFor(() -> saved.getAdapter().getItemCount() == 21);
        scrollToEnd(saved);
        // Page three holds only Label 1, so the 21 templates plus the footer make 22 rows.
        waitFor(() -> saved.getAdapter().getItemCount() == 22);
        // a short last page: the footer says so
        scrollToEnd(saved);
        // texts collects tv_load_tip from laid-out rows only, and the footer is the only row that
        // has one.
        assertEquals(Arrays.asList("No more"), texts(saved, R.id.tv_load_tip));
        // The top rows were scrolled out of view and are no longer children, so the list goes back
        // to position 0 and lays out again before the first name is read.
        saved.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Label 21", texts(saved, R.id.tv_name).get(0));

        // After the delete the list drops to 21 rows, 20 templates plus the footer. The server's
        // first page of 20 then starts with Label 20, which shows the delete reached the server
        // and not just the adapter.
        confirmDelete(saved, "Label 21");
        waitFor(() -> saved.getAdapter().getItemCount() == 21);
        BackendCall<ResultPagerDto<List<Templet>>> left = new BackendCall<>();
        api.getUserTemplateList(1, 20, left);
        assertEquals(20, left.await().getData().size());
        assertEquals("Label 20", left.await().getData().get(0).name);

        // The expected material_id comes from the server response, not a fixed number, because the
        // server assigns userTemplateId when the template is saved.
        row(saved, R.id.tv_name, "Label 20").performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TemplateDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(left.await().getData().get(0).userTemplateId, open.getLongExtra("material_id", 0));
        assertEquals(3, open.getIntExtra("sign", 0));

        ((ViewPager) home.findViewById(R.id.vp_templet)).setCurrentItem(1);
        // Idling lets the ViewPager create the second page. get(1) then takes that tab's fragment
        // by its position in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView downloads = list(((TemplateFragment) home.getSupportFragmentManager().getFragments().get(1)).getView());
        // The later download, Sale price, comes first. After it is deleted, the server's download
        // list of up to 10 must hold one entry.
        waitFor(() -> texts(downloads, R.id.tv_name).equals(Arrays.asList("Sale price", "Price tag")));
        confirmDelete(downloads, "Sale price");
        waitFor(() -> texts(downloads, R.id.tv_name).equals(Arrays.asList("Price tag")));
        BackendCall<ResultPagerDto<List<Templet>>> kept = new BackendCall<>();
        api.getDownloadTemplateList(1, 10, kept);
        assertEquals(1, kept.await().getData().size());
        row(downloads, R.id.tv_name, "Price tag").performClick();
        open = shadowOf(home).getNextStartedActivityForResult().intent;
        // For a downloaded template the extra is the template's own id, 1001, not a per-user id.
        assertEquals(1001L, open.getLongExtra("material_id", 0));
    }

    @Test
    public void recreatedTabsKeepTheirTemplates() {
        // One local row for each tag, so that after a rebuild the downloads tab can be checked for
        // exactly the downloaded one.
        io(() -> {
            db().templetDao().insert(new TempletDo(1, "Local 1", null, null, "40", "30", "0", TempletDo.TAG_SAVED, null, null));
            db().templetDao().insert(new TempletDo(1001, "Price tag", null, null, "40", "30", "0", TempletDo.TAG_DOWNLOADED, null, null));
        });
        // setup() brings the activity up to resumed and recreate() rebuilds it, so the fragments
        // read afterwards are the ones present after the rebuild.
        ActivityController<OfflineHomeActivity> offline = Robolectric.buildActivity(OfflineHomeActivity.class).setup().recreate();
        ((ViewPager) offline.get().findViewById(R.id.vp_templet)).setCurrentItem(1);
        waitFor(() -> texts(list(offline.get().getSupportFragmentManager().getFragments().get(1).getView()), R.id.tv_name)
                .equals(Arrays.asList("Price tag")));

        // The online half needs the server to hold download 1001 before HomeActivity is built, so
        // the download is awaited first.
        BackendCall.signIn(backend, "secret88");
        BackendCall<Integer> downloaded = new BackendCall<>();
        new ResourceApi().saveDownloadTemplate("1001", downloaded);
        downloaded.await();
        ActivityController<HomeActivity> online = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        ((ViewPager) online.get().findViewById(R.id.vp_templet)).setCurrentItem(1);
        waitFor(() -> texts(list(online.get().getSupportFragmentManager().getFragments().get(1).getView()), R.id.tv_name)
                .equals(Arrays.asList("Price tag")));
    }

    @Test
    public void offlineLocalPages() {
        // eight saved locally and three saved and uploaded: both kinds are "saved", five a page
        io(() -> {
            for (int i = 1; i <= 11; i++) {
                // createMillis = i gives each row a distinct creation time. The list's first row
                // after loading is then Local 11, the highest.
                TempletDo row = new TempletDo(i, "Local " + i, null, null, "40", "30", "0", i <= 8 ? 0 : 368, null, null);
                row.createMillis = i;
                db().templetDao().insert(row);
            }
            // A tag-1 row, which lands in the downloads tab only: the saved tab stops at the 11
            // Local rows.
            db().templetDao().insert(new TempletDo(1001, "Price tag", null, null, "40", "30", "0", 1, null, null));
        });
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, new Intent());
        RecyclerView saved = list(fragmentView(home, TypeFragment.class));
        // Five a page plus the footer: 6 rows, then 11 (10 plus footer), then 12 (11 plus footer)
        // on the short last page.
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 6);
        scrollToEnd(saved);
        waitFor(() -> saved.getAdapter().getItemCount() == 11);
        scrollToEnd(saved);
        waitFor(() -> saved.getAdapter().getItemCount() == 12);
        scrollToEnd(saved);
        assertEquals(Arrays.asList("No more"), texts(saved, R.id.tv_load_tip));
        saved.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local 11", texts(saved, R.id.tv_name).get(0));

        confirmDelete(saved, "Local 11");
        // The offline delete is checked in the database: 11 Local rows and Price tag make 12, and
        // 11 remain.
        waitFor(() -> io(() -> db().templetDao().getAll()).size() == 11);
        row(saved, R.id.tv_name, "Local 10").performClick();
        // Offline, a saved template goes straight to EditorActivity through a plain start, with
        // its local id, 10, as TEMPLET_PATH.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(10L, open.getLongExtra("TEMPLET_PATH", 0));

        // a downloaded one opens its details
        ((ViewPager) home.findViewById(R.id.vp_templet)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView downloads = list(home.getSupportFragmentManager().getFragments().get(1).getView());
        waitFor(() -> texts(downloads, R.id.tv_name).equals(Arrays.asList("Price tag")));
        row(downloads, R.id.tv_name, "Price tag").performClick();
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001L, open.getLongExtra("material_id", 0));
        assertTrue(open.getComponent() != null);
    }
}
