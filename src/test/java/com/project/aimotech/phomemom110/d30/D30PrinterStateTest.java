/*
 * Tests of how the editor reacts to printer state. A StandinPrinter placed through PrinterHost is
 * connected, and changing its cover, paper or firmware state must raise dialogs, which the tests
 * tell apart by their title text. The cover and paper alerts must close by themselves once the
 * condition clears. The firmware test offers a newer version from the backend and checks that
 * accepting the dialog installs firmware on the printer.
 */
package com.project.aimotech.phomemom110.d30;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.PrinterHost;
import standin.printer.StandinPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class D30PrinterStateTest extends D30Fixture {
    private static final String MAC = "DC:0D:30:12:34:01";

    /**
     * Places the printer with its files in a fresh temporary folder, connects to MAC and waits for
     * PrinterInfo.isConnect.
     */
    private StandinPrinter connect() throws Exception {
        StandinPrinter printer = PrinterHost.place("D30_1234", MAC, -40, folder.newFolder());
        PrinterKit.connectD30(MAC);
        until(() -> PrinterInfo.isConnect);
        return printer;
    }

    /**
     * Dialogs are identified by their tv_title text, since several alert kinds share the
     * latest-dialog slot.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.project.aimotech.basicres.R.id.tv_title)).getText().toString();
    }

    @Test
    public void alertsForCoverAndPaper() throws Exception {
        StandinPrinter printer = connect();
        // PrinterInfo.isNeedCheckVersion is static, so each test sets it; false here keeps a
        // version check out of the dialogs awaited below.
        PrinterInfo.isNeedCheckVersion = false;
        D30EditorActivity editor = editor();
        printer.setCoverOpen(true);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && str(editor, R.string.alert_title_cover_open).equals(title(ShadowDialog.getLatestDialog())));
        // Kept so the test can check that this same dialog closes once the cover shuts.
        Dialog cover = ShadowDialog.getLatestDialog();
        printer.setCoverOpen(false);
        until(() -> !cover.isShowing());

        // the printer had paper on connect: taking it out alerts at once
        printer.setPaperOut(true);
        until(() -> str(editor, R.string.alert_title_out_of_paper).equals(title(ShadowDialog.getLatestDialog())));
        Dialog paper = ShadowDialog.getLatestDialog();
        printer.setPaperOut(false);
        until(() -> !paper.isShowing());
    }

    @Test
    public void updatesTheFirmwareOffered() throws Exception {
        StandinPrinter printer = connect();
        // The backend offers firmware 9.9.9 for D30; the finally block withdraws it with null so
        // later tests start without the offer.
        backend.offerFirmware("D30", "9.9.9", false);
        try {
            PrinterInfo.isNeedCheckVersion = true;
            D30EditorActivity editor = editor();
            until(() -> ShadowDialog.getLatestDialog() != null
                    && str(editor, R.string.tip_firmware_update).equals(title(ShadowDialog.getLatestDialog())));
            ShadowDialog.getLatestDialog().findViewById(com.project.aimotech.basicres.R.id.btn_positive).performClick();
            // Accepting must end in the updated title, and the printer must hold a non-empty
            // installed firmware image.
            until(() -> str(editor, R.string.tip_updated).equals(title(ShadowDialog.getLatestDialog())));
            assertTrue(printer.getInstalledFirmware().length > 0);
        } finally {
            backend.offerFirmware("D30", null, false);
        }
    }
}
