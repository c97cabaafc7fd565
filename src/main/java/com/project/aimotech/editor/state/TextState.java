package com.project.aimotech.editor.state;

/**
 * Text styling and data source shared by text, barcode and table cell states. A negative
 * textSizeIndex means only the raw textSize is known.
 */
public class TextState extends State {
    public String content;
    public long typefaceId;
    public int textSize;
    public int textSizeIndex = -1;
    public int textAlign;
    public boolean isBold, isItalic, isUnderLine, isLineThrough;

    // 1 manual, 2 serial number, 3 Excel column
    public int dataType = 1;
    public long progress = 1;
    public int excelColIndex;
}
