/*
 * Checks two tutorial paths. The first is the settings tutorial page, with its URL and headers.
 * The second is the install video shown the first time an M110 connects, after which a "no tip"
 * tap stops the offer. The second test relies on the shared preference flags
 * hasShowInstallTutorial and showInstallDialogTip lasting across relaunches of main.
 */
package com.project.aimotech.phomemom110.setting;

import android.app.Activity;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.phomemom110.AppFixture;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.InstallTutorialActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import app.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends AppFixture {

    @Test
    public void theTutorialPageComesWithLanguageAndPrinter() {
        signIn();
        Activity tutorial = openSetting(openMain(), R.string.tutorial);
        assertTrue(tutorial instanceof TutorialActivity);
        WebView page = tutorial.findViewById(R.id.wv_content);
        // The URL is the backend base plus the tutorial path, with sn set to PrinterInfo.serial.
        assertEquals(backend.baseUrl() + "api/product/tutorial?sn=" + PrinterInfo.serial,
                shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals(PrinterInfo.serial, headers.get("sn"));
        // Only the presence of lang is checked, since its value follows the device locale.
        assertNotNull(headers.get("lang"));
    }

    @Test
    public void theFirstM110PlaysThePaperVideoThenANoTipChoiceIsKept() throws Exception {
        String video = backend.baseUrl() + "files/paper_tutorial.mp4";
        // ShadowMediaPlayer is given a 42000 ms duration for the video URL, so the player can
        // prepare it and the seek bar's max proves the video was loaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(42000, 0));
        placePrinter();
        Activity main = openMain();
        // The connect goes straight through PrinterKit, without the list screen.
        PrinterKit.connect(PRINTER, PRINTER_MAC);
        assertTrue(AppHost.until(() -> PrinterInfo.isConnect));

        // Relaunching main with its own intent after the connect is what starts the install
        // tutorial.
        main = AppHost.launch(main.getIntent());
        Activity tutorial = AppHost.follow(main);
        assertTrue(tutorial instanceof InstallTutorialActivity);
        SeekBar progress = tutorial.findViewById(R.id.seek_bar);
        assertTrue(AppHost.until(() -> progress.getMax() == 42000));
        // The shown flag is written, so the next launch does not start the video again.
        assertTrue(sp().getBoolean("hasShowInstallTutorial", false));

        // later the tip offers it again, until "no tip"
        main = AppHost.launch(main.getIntent());
        // The second launch starts no activity and offers the tip view instead.
        assertNull(AppHost.nextStarted());
        assertTrue(AppHost.tap("noTipView"));
        assertFalse(sp().getBoolean("showInstallDialogTip", true));
        AppHost.launch(main.getIntent());
        // Once no-tip is stored, a further launch shows no tip at all.
        assertNull(AppHost.find("noTipView"));
    }
}
