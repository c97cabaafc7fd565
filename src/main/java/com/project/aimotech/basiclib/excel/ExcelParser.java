/*
 * Reads the first sheet of an .xls or .xlsx file into a list of rows, each a list of cell strings,
 * using Apache POI. readExcel picks the workbook class by file extension and sizes every row by
 * the first row's physical cell count. It converts each cell with getCellFormatValue, which
 * renders mapped date formats as dates, other numbers without trailing zeros, and strings as they
 * are. A null path, an unknown extension, a file that cannot be read, or a sheet with no first row
 * gives null.
 */
package com.project.aimotech.basiclib.excel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelParser {
    /**读取Excel文件，返回所有的行和列，存在内部错误或不是标准的Office格式时返回null */
    public static List<List<String>> readExcel(String path) {
        if (path == null) {
            return null;
        }

        Workbook workbook = null;
        // The suffix keeps the dot and is compared case-sensitively, so "a.XLSX" matches neither
        // branch, the workbook stays null, and the method returns null.
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) {
            return null;
        }
        String suffix = path.substring(dotIndex);
        try (FileInputStream fis = new FileInputStream(path)) {
            try {
                if (".xls".equals(suffix)) {
                    workbook = new HSSFWorkbook(fis);
                } else if (".xlsx".equals(suffix)) {
                    workbook = new XSSFWorkbook(fis);
                }
            } catch (NotOfficeXmlFileException e) {
                // XSSFWorkbook raises this when an .xlsx file is not OOXML; other read failures
                // are IOExceptions, which the outer catch also turns into null.
                return null;
            }

            if (workbook == null) {
                return null;
            }

            List<List<String>> resultList = new ArrayList<>();
            Sheet sheet = workbook.getSheetAt(0);
            // Counts only rows that exist in the file, so a sheet with gaps reports fewer rows
            // than its last row index plus one.
            int rowCount = sheet.getPhysicalNumberOfRows();

            // The column count comes from the first row alone, so cells past it in later rows are
            // ignored. It counts defined cells, not the last index: a first row with cells only in
            // A and C gives 2, so only columns A and B are read from every row.
            Row firstRow = sheet.getRow(0);
            int columnCount = 0;
            try {
                // An empty sheet has no row 0, so firstRow is null, and the NullPointerException
                // it causes becomes a null result.
                columnCount = firstRow.getPhysicalNumberOfCells();
            } catch (NullPointerException e) {
                return null;
            }

            for (int i = 0; i < rowCount; i++) {
                List<String> rowList = new ArrayList<>();
                Row row = sheet.getRow(i);
                // A missing row ends the loop, so rows after a gap are not returned.
                if (row == null) {
                    break;
                }
                // Short rows are padded, since getCell returns null for an absent cell and that
                // null becomes "".
                for (int j = 0; j < columnCount; j++) {
                    Object obj = getCellFormatValue(row.getCell(j));
                    // The cast holds because getCellFormatValue only ever returns Strings.
                    rowList.add((String) obj);
                }
                resultList.add(rowList);
            }

            return resultList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts one cell to display text; null cells and every type other than numeric and string,
     * such as blank, boolean or formula, become an empty string.
     */
    private static Object getCellFormatValue(Cell cell) {
        Object cellValue;
        if (cell != null) {
            // 判断当前Cell的Type
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC: {// 如果当前Cell的Type为NUMERIC
                    String dataFormatString = null;
                    // Maps the cell's format index to a date pattern; for example, index 14 prints
                    // as yyyy-MM-dd. Any other index leaves the pattern null, and the value is
                    // printed as a plain number.
                    switch (cell.getCellStyle().getDataFormat()) {
                        case 14:
                            dataFormatString = "yyyy-MM-dd";
                            break;
                        case 20:
                            dataFormatString = "HH:mm";
                            break;
                        case 31:
                            dataFormatString = "yyyy年MM月d日";
                            break;
                        case 57:
                            dataFormatString = "yyyy年MM月";
                            break;
                        case 58:
                            dataFormatString = "M月d日";
                            break;
                        case 179:
                            dataFormatString = "yyyy/MM月/d日";
                            break;
                        case 32:
                            dataFormatString = "h时mm分";
                            break;
                        default:
                            break;
                    }

                    if (dataFormatString != null) {
                        // SimpleDateFormat uses the device's default locale and time zone.
                        SimpleDateFormat dataFormat = new SimpleDateFormat(dataFormatString);
                        cellValue = dataFormat.format(cell.getDateCellValue());
                    } else {
                        double value = cell.getNumericCellValue();
                        // Going through String.valueOf avoids binary-expansion digits. 12.5
                        // becomes "12.5", and 100.0 becomes "100.0", which stripTrailingZeros
                        // turns into 1E+2 and toPlainString prints as "100".
                        BigDecimal bd = new BigDecimal(String.valueOf(value));
                        cellValue = bd.stripTrailingZeros().toPlainString();
                    }
                }
                break;
                case Cell.CELL_TYPE_STRING: {
                    //判断当前的cell是否为String
                    cellValue = cell.getRichStringCellValue().getString();
                }
                break;
                default:
                    cellValue = "";
                    break;
            }
        } else {
            cellValue = "";
        }
        return cellValue;
    }
}
