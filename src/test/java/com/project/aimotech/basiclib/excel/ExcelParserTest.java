/*
 * Writes a two-row sheet with Apache POI in both the binary .xls and the OOXML .xlsx format. It
 * checks that ExcelParser.readExcel returns every row as a list of cell strings, and returns null
 * for a file named .csv.
 */
package com.project.aimotech.basiclib.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExcelParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one sheet in the given workbook, with a header row and one data row. It saves the
     * sheet in the temporary folder under the given name and returns the path; the name's suffix
     * is chosen by the caller.
     */
    private String write(Workbook workbook, String name) throws Exception {
        Sheet sheet = workbook.createSheet();
        Row header = sheet.createRow(0);
        header.createCell(0).setCellValue("Name");
        header.createCell(1).setCellValue("Price");
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue("Tea");
        row.createCell(1).setCellValue(3.0);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return file.getPath();
    }

    @Test
    public void readsXlsAndXlsxRowsAndRefusesOtherSuffixes() throws Exception {
        // The numeric cell 3.0 must come back as the string "3", without a decimal part.
        List<List<String>> expected = Arrays.asList(Arrays.asList("Name", "Price"), Arrays.asList("Tea", "3"));
        assertEquals(expected, ExcelParser.readExcel(write(new HSSFWorkbook(), "a.xls")));
        assertEquals(expected, ExcelParser.readExcel(write(new XSSFWorkbook(), "b.xlsx")));
        // This file holds a valid binary workbook, so the null shows readExcel turns it away
        // because of its .csv name.
        assertNull(ExcelParser.readExcel(write(new HSSFWorkbook(), "c.csv")));
    }
}
