/*
 * Describes one spreadsheet column as public mutable fields; transcodingType starts at 1 while the
 * other numeric fields start at 0.
 */
package com.project.aimotech.editor.layout;

import java.io.Serializable;

/**
 * excel中的一列数据
 */
public class ExcelColumnEntity implements Serializable {
    public String columnName;
    public int barcodeType;
    public int columnIndex;
    public int transcodingType = 1;
    /**
     * 是否为禁用元素
     */
    public boolean disable;
}
