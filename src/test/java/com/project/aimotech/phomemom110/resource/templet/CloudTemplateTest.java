/*
 * Exercises the cloud tab of OfflineHomeActivity against the backend that TempletFixture starts.
 * One test follows industries, a group's templates and a template's details into the editor. Along
 * the way it checks that template 1003 was saved to the database. A second test prints the
 * detail's template on a printer placed through PrinterHost and inspects the image that printer
 * kept. A third copies a share code to the clipboard and checks that a later home launch offers to
 * open it. tearDown disconnects any connected printer and clears PrinterHost, so the next test
 * starts with no link.
 */
package com.project.aimotech.phomemom110.resource.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basicres.dialog.MessageDialog;
import com.project.aimotech.basicres.dialog.ShowTemplateDialog;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.editor.PrintActivity;
import com.project.aimotech.printer.PrinterKit;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.db.table.UserIndustryDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.resource.TempletFixture;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.CloudFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.ExpandSortAdapter;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.TemplateDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import javax.imageio.ImageIO;

import host.PrinterHost;
import standin.printer.StandinPrinter;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The cloud tab of the template home: industries with the chosen ones first, a group's templates,
 * a template's details, and the editor opened on the downloaded template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTemplateTest extends TempletFixture {

    /**
     * A fresh folder each test, given to PrinterHost.place for the printed images.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Disconnects only when a link is up, then waits until the flag drops so the next test
        // starts unlinked.
        if (PrinterInfo.isConnect) {
            PrinterKit.disconnect();
            until(() -> !PrinterInfo.isConnect);
        }
        PrinterHost.clear();
    }

    @Test
    public void groupsTemplatesDetailAndEditor() {
        // Room work runs through io, off the main thread. The row marks "Food" as the user's
        // industry, which is why it is listed first.
        io(() -> db().userIndustryDao().insertAll(Collections.singletonList(new UserIndustryDo(3, "Food"))));
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.vp_templet)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View cloud = fragmentView(home, CloudFragment.class);
        ExpandableListView sorts = cloud.findViewById(R.id.elv_sort);
        RecyclerView templets = cloud.findViewById(R.id.rv_templet);
        // The groups and the first template list both arrive from the backend, so the test waits
        // for all three groups and at least one shown row.
        waitFor(() -> sorts.getExpandableListAdapter().getGroupCount() == 3 && templets.getChildCount() > 0);
        ExpandSortAdapter adapter = (ExpandSortAdapter) sorts.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Reads the names through ExpandSortAdapter.getGroup, and the wait above guarantees
        // indexes 0 to 2 exist.
        for (int i = 0; i < 3; i++) {
            names.add(adapter.getGroup(i).name);
        }
        // the chosen industry first, the others in the server's order; the first one open
        assertEquals(Arrays.asList("Food", "Retail", "Office"), names);
        assertTrue(sorts.isGroupExpanded(0));
        // texts reads only the rows laid out as children, which is enough for a one-item list.
        assertEquals(Collections.singletonList("Best before"), texts(templets, R.id.tv_name));

        // Retail's second group, "Shelf labels"
        sorts.expandGroup(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Expanding group 1 closes group 0, so only one group is open at a time.
        assertTrue(!sorts.isGroupExpanded(0));
        // The flat position counts only the rows currently shown, so child 1 of group 1 can be
        // found only after that group is expanded. The clicked view may be null for
        // performItemClick.
        sorts.performItemClick(null, sorts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        waitFor(() -> texts(templets, R.id.tv_name).equals(Collections.singletonList("Shelf label")));

        // row returns null when no shown row has that text, so this line needs "Shelf label" to be
        // on screen.
        row(templets, R.id.tv_name, "Shelf label").performClick();
        Intent detailIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen is built from the intent that home recorded, so its extras are the
        // ones the tap supplied.
        TemplateDetailActivity detail = launch(TemplateDetailActivity.class, detailIntent);
        EditorLayout editor = detail.findViewById(R.id.editor);
        // the details, and the template downloaded, stored as downloaded and drawn
        waitFor(() -> editor.getChildCount() > 0);
        assertEquals("Shelf label", text(detail, R.id.tv_template_name));
        // The size is shown as width, "mm", "X", height and "mm" again, so a 50 by 30 label reads
        // "50mmX30mm".
        assertEquals("50mmX30mm", text(detail, R.id.tv_template_size));
        assertEquals("0°", text(detail, R.id.tv_template_direction));
        assertEquals(detail.getString(R.string.intermittent), text(detail, R.id.tv_paper_type));
        assertEquals("M110,M120,M200", text(detail, R.id.tv_suitable_machine));
        // blockingGet runs inside io, off the main thread; the stored row for 1003 must carry tag
        // 1.
        TempletDo row = io(() -> db().templetDao().getTemplet(1003L).blockingGet());
        assertEquals(1, row.tag);

        detail.findViewById(R.id.tv_edit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Editing is started for a result, and the template id travels as the long extra
        // "TEMPLET_PATH".
        Intent editorIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(1003L, editorIntent.getLongExtra("TEMPLET_PATH", 0));
        EditorActivity editorActivity = launch(EditorActivity.class, editorIntent);
        EditorLayout editing = editorActivity.findViewById(R.id.editor);
        waitFor(() -> editing.getChildCount() > 0);
    }

    /** The details of the cloud template 1003, loaded and drawn. */
    private TemplateDetailActivity openDetail() {
        TemplateDetailActivity detail = launch(TemplateDetailActivity.class, new Intent()
                .putExtra(TemplateDetailActivity.EXTRA_MATERIAL_ID, 1003L));
        EditorLayout editor = detail.findViewById(R.id.editor);
        waitFor(() -> editor.getChildCount() > 0);
        return detail;
    }

    @Test
    public void printFromDetail() throws Exception {
        // The printer is placed under the same name and address that connect uses, and it writes
        // each print it receives into the folder.
        StandinPrinter printer = PrinterHost.place("Q002_5A17", "DC:0D:30:5A:17:01", -50, folder.newFolder());
        PrinterKit.connect("Q002_5A17", "DC:0D:30:5A:17:01");
        // Both flags are set asynchronously after connect, so printing waits until the link is up
        // and paper is reported.
        waitFor(() -> PrinterInfo.isConnect && PrinterInfo.hasPaper);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TemplateDetailActivity detail = openDetail();

        detail.findViewById(R.id.tv_print).performClick();
        // Printing goes through PrintActivity started for a result, whose code and intent are
        // handed back to the detail by hand.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PrintActivity.class.getName(), request.intent.getComponent().getClassName());
        PrintActivity settings = launch(PrintActivity.class, request.intent);
        ((ViewGroup) settings.findViewById(R.id.ll_right)).getChildAt(0).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(detail).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // Exactly one print must reach the printer.
        waitFor(() -> printer.getPrinted().size() == 1);
        // the label's text reached the paper: a 50 x 30 mm label at 8 dots a mm, with black dots
        BufferedImage printed = ImageIO.read(printer.getPrinted().get(0));
        assertEquals(240, printed.getHeight());
        int black = 0;
        for (int y = 0; y < printed.getHeight(); y++) {
            for (int x = 0; x < printed.getWidth(); x++) {
                // The mask drops alpha, so a pixel counts as black only when red, green and blue
                // are all zero.
                black += (printed.getRGB(x, y) & 0xFFFFFF) == 0 ? 1 : 0;
            }
        }
        // More than 100 black pixels shows that content reached the paper, not a blank label.
        assertTrue(black > 100);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(detail.getString(R.string.print_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // signed out, the print is recorded locally
        waitFor(() -> io(() -> db().templetDao().getTempletByTag(3).blockingGet()).size() == 1);
    }

    @Test
    public void shareCodeAndOpeningFromIt() throws Exception {
        TemplateDetailActivity detail = openDetail();
        detail.findViewById(R.id.tv_share).performClick();
        // The share popup is a private PopupWindow that ShadowDialog does not track, so it is read
        // through reflection.
        Field field = TemplateDetailActivity.class.getDeclaredField("mShareDialog");
        field.setAccessible(true);
        PopupWindow share = (PopupWindow) field.get(detail);
        assertTrue(share.isShowing());
        // The SMS choice copies the code to the clipboard and starts an ACTION_SENDTO intent.
        share.getContentView().findViewById(R.id.tv_sms).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Waits for a clip containing the "◎" mark, because the copy is not immediate.
        waitFor(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("◎"));
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // this app does not offer its own code back
        assertEquals(code, StateActivity.mCurrentShareTag);

        // later, another run of the app finds the code on the clipboard
        StateActivity.mCurrentShareTag = "";
        // A fresh home launch with the share tag emptied treats the clipboard code as someone
        // else's and shows ShowTemplateDialog for it.
        OfflineHomeActivity home = launch(OfflineHomeActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowTemplateDialog);
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Shelf label", ((TextView) found.findViewById(R.id.tv_template_name)).getText().toString());
        found.findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1003L, open.getLongExtra(TemplateDetailActivity.EXTRA_MATERIAL_ID, 0));
        // The opened details are told the template id, a sign value of 1 and that they come from a
        // share.
        assertEquals(1, open.getIntExtra(TemplateDetailActivity.EXTRA_SIGN, 0));
        assertTrue(open.getBooleanExtra(TemplateDetailActivity.EXTRA_IS_FROM_SHARE, false));
        // Once opened, the clipboard no longer carries a "◎" code, so the same code is not offered
        // again.
        assertTrue(!clipboard.hasPrimaryClip() || !clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("◎"));
    }

    /**
     * Reads the shown text of a TextView with this id on the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
