package com.project.aimotech.phomemom110.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.excel.ExcelParser;
import com.project.aimotech.basiclib.manager.FileManager;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * A spreadsheet opened in this app from another one (a VIEW intent) is copied into the Excel
 * folder, where the Excel list finds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaxActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void viewIntentImportsTheSpreadsheet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryKit.init(app, null);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        File sent = folder.newFile("goods.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(sent)) {
            Sheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Name");
            sheet.createRow(1).createCell(0).setCellValue("Tea");
            workbook.write(out);
        }

        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(sent), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        FaxActivity activity = Robolectric.buildActivity(FaxActivity.class, view).setup().get();

        assertTrue(activity.isFinishing());
        assertTrue(FileManager.getExcelFiles().contains("goods.xlsx"));
        assertEquals(Arrays.asList(Arrays.asList("Name"), Arrays.asList("Tea")),
                ExcelParser.readExcel(FileManager.getExcelFile("goods.xlsx").getPath()));
    }
}
