/*
 * Walks one session through the device, resource and D30 APIs against BackendServer. It covers the
 * product list, a firmware check and download, font groups, paper groups and papers, then, as a
 * fresh signed-in user, a template upload and its listing. The steps run in this order because
 * later ones rely on earlier state: PrinterInfo.serial and the server's firmware offer for the
 * firmware checks, the paper group id for the papers, and the sign-in for the user's template
 * calls.
 */
package com.project.aimotech.basiclib.http.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.api.device.dto.Firmware;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndD30ApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void printerModelsFirmwareFontsPapersAndD30Labels() throws Exception {
        BackendServer server = BackendCall.startBackend();
        DeviceApi device = new DeviceApi();
        BackendCall<List<Production>> productions = new BackendCall<>();
        device.getAllProductions(null, productions);
        List<String> names = new ArrayList<>();
        for (Production p : productions.await()) {
            names.add(p.getProductName());
            // Each icon URL must point under the server's own base URL.
            assertTrue(p.getProductIconUrl().startsWith(server.baseUrl()));
        }
        assertTrue(names.contains("D30") && names.contains("M110"));

        // The D30 serial set here stays in place for the firmware checks that follow.
        PrinterInfo.serial = "D30A123";
        BackendCall<Firmware> current = new BackendCall<>();
        device.checkNewVersion("1.0.0", current);
        // Before any offer, version 1.0.0 must be reported as having no update.
        assertFalse(current.await().isUpdate());
        // Offering 1.2.0 for D30 makes the same check report an update. The finally block
        // withdraws the offer with null, so later tests see none.
        server.offerFirmware("D30", "1.2.0", false);
        try {
            BackendCall<Firmware> newer = new BackendCall<>();
            device.checkNewVersion("1.0.0", newer);
            Firmware firmware = newer.await();
            assertTrue(firmware.isUpdate());
            File zip = folder.newFile("firmware.zip");
            try (InputStream in = new URL(firmware.getUrl()).openStream()) {
                Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The MD5 of the downloaded file must equal the one in the answer, ignoring the letter
            // case of the hex digits.
            assertTrue(firmware.getMd5().equalsIgnoreCase(FileUtil.getFileMD5(zip)));
        } finally {
            server.offerFirmware("D30", null, false);
        }

        BackendCall<List<TypefaceSort>> typefaces = new BackendCall<>();
        new ResourceApi().getTypefaceWithGroup(typefaces);
        assertNotNull(typefaces.await().get(0).getList().get(0).getUrl());

        D30Api d30 = new D30Api();
        BackendCall<List<LabelSpec>> specs = new BackendCall<>();
        d30.queryAllPaperGroup("d30", specs);
        LabelSpec spec = specs.await().get(0);
        // The width arrives as a string and must parse to 30.
        assertEquals(30f, Float.parseFloat(spec.getWidth()), 0f);
        BackendCall<List<LabelPager>> pagers = new BackendCall<>();
        d30.queryPaperByGroupId("d30", spec.getId(), pagers);
        for (LabelPager pager : pagers.await()) {
            assertNotNull(pager.getBackgroundUrl());
            // Only checks that the offset parses; a NumberFormatException fails the test.
            Float.parseFloat(pager.getMiddleOffset());
        }

        // Signs in as a brand-new account, so its template list starts empty and afterwards holds
        // only the upload below.
        BackendCall.signIn(server, "secret-1");
        File screenShot = folder.newFile("shot.png");
        Files.write(screenShot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LabelModel model = new LabelModel();
        BackendCall<LabelModel> saved = new BackendCall<>();
        // Uploads the small file with the empty model and index 0. The answer's model must carry a
        // non-empty id for the new template.
        d30.uploadPaperTemplateFile(screenShot.getPath(), model, 0, saved);
        String id = saved.await().getId();
        assertFalse(id.isEmpty());
        BackendCall<ResultPagerDto<List<HistoryLabel>>> mine = new BackendCall<>();
        d30.queryUserPaperTemplate(1, 10, mine);
        // Asks for page 1 with 10 entries per page. With a single template, the first entry must
        // be the upload, with a matching id and a screenshot URL equal to the one held by the
        // model passed in.
        HistoryLabel label = mine.await().getData().get(0);
        assertEquals(id, label.getId());
        assertEquals(model.getScreenShotImgUrl(), label.getScreenShotImgUrl());
    }
}
