/*
 * Supplies the editor's tool grid as an ordered list of label and icon resource pairs, with one
 * INDEX constant per tool giving its position in that list. Callers can look a tool up by
 * position, so the constants and the add order must change together.
 */
package com.project.aimotech.phomemom110.editor;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.editor.adapter.item.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class EditorModel {

    /**
     * Positions in the list from getToolList; for example INDEX_OCR is 10, the eleventh add, which
     * is the OCR tool.
     */
    public static final int INDEX_TEXT = 0;
    public static final int INDEX_BARCODE = 1;
    public static final int INDEX_QRCODE = 2;
    public static final int INDEX_ICON = 3;
    public static final int INDEX_GRID = 4;
    public static final int INDEX_IMAGE = 5;
    public static final int INDEX_LINE = 6;
    public static final int INDEX_FIGURE = 7;
    public static final int INDEX_TIME = 8;
    public static final int INDEX_SCANNER = 9;
    public static final int INDEX_OCR = 10;
    public static final int INDEX_ASR = 11;
    public static final int INDEX_EXCEL = 12;

    /**
     * Builds a new list with thirteen items on each call, so a caller may change it without
     * affecting later calls.
     */
    public static List<ToolItem> getToolList() {
        List<ToolItem> toolList = new ArrayList<>();
        toolList.add(new ToolItem(R.string.text, R.mipmap.editor_toolgrid_icon_text));
        toolList.add(new ToolItem(R.string.barcode, R.mipmap.editor_toolgrid_icon_barcode));
        toolList.add(new ToolItem(R.string.qrcode, R.mipmap.editor_toolgrid_icon_qrcode));
        toolList.add(new ToolItem(R.string.icon, R.mipmap.editor_toolgrid_icon_icon));
        toolList.add(new ToolItem(R.string.grid, R.mipmap.editor_toolgrid_icon_grid));
        toolList.add(new ToolItem(R.string.image, R.mipmap.editor_toolgrid_icon_image));
        toolList.add(new ToolItem(R.string.line, R.mipmap.editor_toolgrid_icon_line));
        toolList.add(new ToolItem(R.string.figure, R.mipmap.editor_toolgrid_icon_figure));
        toolList.add(new ToolItem(R.string.time, R.mipmap.editor_toolgrid_icon_time));
        toolList.add(new ToolItem(R.string.scan, R.mipmap.editor_toolgrid_icon_scan));
        toolList.add(new ToolItem(R.string.ocr, R.mipmap.editor_toolgrid_icon_ocr));
        // This is the entry INDEX_ASR points to.
        toolList.add(new ToolItem(R.string.voice_recognition, R.mipmap.editor_toolgrid_icon_asr));
        toolList.add(new ToolItem(R.string.excel, R.mipmap.editor_toolgrid_icon_excel));
        return toolList;
    }
}
