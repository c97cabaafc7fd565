/*
 * Turns a template JSON string into a Templet that the editor can load. parse reads the JSON with
 * Gson and copies the page size. It maps the print direction and paper type codes to the editor's
 * values. It then picks a background path and passes the content list to parseView. parseView
 * sends each element, by its type string, to a per-type parser that fills a State, skips elements
 * that yield no State, and sets position and size. The isNewVersion field is written by parse and
 * read by parseView and parseGrid, so it holds per-template state that parse must set before they
 * run.
 */
package com.project.aimotech.phomemom110.editor.loader.interpreter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.CellState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.GridState;
import com.project.aimotech.editor.state.IconState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.editor.state.State;
import com.project.aimotech.editor.state.TextState;
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.network.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InternetInterpreter {
    /**
     * Set from the template's version string and true when that string is non-empty and not
     * "1.0.0". When true, positions and sizes are taken as whole dots; otherwise they are
     * millimetres passed through DimenUtil.mm2dot.
     */
    private boolean isNewVersion;

    /**
     * templetId is only used to find a cached background file. The data, pageStyle, bgImage and
     * content beans are dereferenced without null checks, so the JSON must contain them.
     */
    public Templet parse(long templetId,String json) {
        Templet templet = new Templet();

        Template template = new Gson().fromJson(json, Template.class);
        Template.DataBean.PageStyleBean pageStyleBean = template.getData().getPageStyle();

        templet.width = pageStyleBean.width;
        templet.height = pageStyleBean.height;
        templet.isDownload = true;

        // Example: a missing version or "1.0.0" gives false, so values are treated as millimetres;
        // "2.0.0" gives true.
        isNewVersion = !TextUtils.isEmpty(template.version) && !template.version.equals("1.0.0");

        int printDirection = pageStyleBean.printDirection;
        // Codes 1, 2 and 3 map to 270, 90 and 180 degrees; 0 or any other value gives 0.
        switch (printDirection) {
            case 1:
                templet.degree = 270;
                break;
            case 2:
                templet.degree = 90;
                break;
            case 3:
                templet.degree = 180;
                break;
            default:
                templet.degree = 0;
                break;
        }

        int paperType = pageStyleBean.paperType;
        // The source codes are reordered (1→2, 2→3, 3→1), and any other value becomes 0.
        switch (paperType) {
            case 1:
                templet.paperType = 2;
                break;
            case 2:
                templet.paperType = 3;
                break;
            case 3:
                templet.paperType = 1;
                break;
            default:
                templet.paperType = 0;
                break;
        }

        Template.DataBean.BgImageBean bgImageBean = template.getData().bgImage;
        File bgFile = FileManager.getTempletBgFile(templetId);
        // A cached background file for this templetId takes priority. bgImageBean is only read
        // when no such file exists.
        if (bgFile.exists()) {
            templet.bgPath = bgFile.getAbsolutePath();
        } else {
            templet.bgPath = bgImageBean.imgUrl;
        }

        parseView(templet, template.getData().getContent());
        return templet;
    }

    private void parseView(Templet templet, List<Template.DataBean.ContentBean> list) {
        // Elements are added to templet.states in the same order as the source list.
        for (Template.DataBean.ContentBean itemView : list) {
            State state = null;

            // Switching on a null String throws NullPointerException, so every element needs a
            // type. Unknown type strings leave state null and the element is dropped.
            switch (itemView.metaData.type) {
                case "text":
                    MultTextState textState = new MultTextState();
                    parseMultText(itemView, textState);
                    // Text with empty content is dropped, because parseText returns before setting
                    // anything when the content is empty.
                    if (!StringUtil.isEmpty(textState.content)) {
                        state = textState;
                    }
                    break;
                case "table":
                    state = parseGrid(itemView);
                    break;
                case "QRCode":
                    state = parseQrcode(itemView);
                    break;
                case "barCode":
                    state = parseBarcode(itemView);
                    break;
                case "line":
                    state = parseLine(itemView);
                    break;
                case "shape":
                    state = parseFigure(itemView);
                    break;
                case "facial":
                    state = parseIcon(itemView);
                    break;
            }

            // state is also null when parseIcon fails to download its image.
            if (state == null) {
                continue;
            }

            // intValue truncates: 10.7 becomes 10. In the old format, 10 mm becomes mm2dot(10)
            // cast to int, which also truncates.
            if (isNewVersion) {
                state.x = itemView.location.x.intValue();
                state.y = itemView.location.y.intValue();
                state.width = itemView.location.width.intValue();
                state.height = itemView.location.height.intValue();
            } else {
                state.x = (int) DimenUtil.mm2dot(itemView.location.x);
                state.y = (int) DimenUtil.mm2dot(itemView.location.y);
                state.width = (int) DimenUtil.mm2dot(itemView.location.width);
                state.height = (int) DimenUtil.mm2dot(itemView.location.height);
            }

            // This overwrites any degree set by a parser with the same location.rotate value.
            state.degree = itemView.location.rotate;

            templet.states.add(state);
        }
    }

    /**
     * Fills the TextState fields shared by MultTextState and BarcodeState. On empty content it
     * returns at once, and every other field keeps its default.
     */
    private void parseText(Template.DataBean.ContentBean data, TextState state) {
        //填空字符
        String content = data.metaData.textInfo.textContent;
        if (!StringUtil.isEmpty(content)) {
            // replaceAll takes a regex, but "<br/>" has no special characters, so each marker
            // becomes a CRLF line break.
            state.content = content.replaceAll("<br/>", "\r\n");
        } else {
            return;
        }

        //字体
        switch (data.metaData.textInfo.fontName) {
            // Only this one font name selects typeface 1; every other name gives 0.
            case "思源黑体":
                state.typefaceId = 1;
                break;
            default:
                state.typefaceId = 0;
                break;
        }

        //字体大小
        state.textSize = data.metaData.textInfo.fontSize - 1;
        //旋转角度
        state.degree = data.location.rotate;
        //加粗
        state.isBold = data.metaData.textInfo.isBold;
        //斜体
        state.isItalic = data.metaData.textInfo.isItalic;
        //删除线
        state.isLineThrough = data.metaData.textInfo.deleteLine;
        //下划线
        state.isUnderLine = data.metaData.textInfo.isUnderLine;
        //对齐方式
        switch (data.metaData.textInfo.fontAli) {
            // "Left" gives 0 and "Right" gives 1; "Center" and any other value give 2. parseGrid
            // uses the same codes but a different default.
            case "Left":
                state.textAlign = 0;
                break;
            case "Right":
                state.textAlign = 1;
                break;
            default:
                state.textAlign = 2;
                break;
        }
    }

    /**
     * Letter spacing and the fixed line spacing multiplier of 1 are set even when parseText
     * returned early on empty content.
     */
    private void parseMultText(Template.DataBean.ContentBean data, MultTextState state) {
        parseText(data, state);

        //字间距
        state.letterSpacing = data.metaData.textInfo.fontSpacing;
        //行间距
        state.lineSpacingMult = 1;
    }

    private BarcodeState parseBarcode(Template.DataBean.ContentBean data) {
        BarcodeState state = new BarcodeState();
        parseText(data, state);

        // This replaces the alignment parseText derived from fontAli: numeric 0 gives 0, 2 gives
        // 1, and anything else gives 2.
        switch (data.metaData.qrCodeTextAlign) {
            case 0:
                state.textAlign = 0;
                break;
            case 2:
                state.textAlign = 1;
                break;
            default:
                state.textAlign = 2;
                break;
        }

        //条码类型
        switch (data.metaData.getQrCodeType()) {
            // Unrecognized type names fall back to format 0.
            case "EAN-13":
                state.barcodeFormat = 4;
                break;
            case "EAN-8":
                state.barcodeFormat = 3;
                break;
            case "CODE39":
                state.barcodeFormat = 1;
                break;
            case "CODABAR":
                state.barcodeFormat = 2;
                break;
            case "UPC-A":
                state.barcodeFormat = 5;
                break;
            default:
                state.barcodeFormat = 0;
                break;
        }

        //是否显示字符
        if (!data.metaData.isShowCharacter) {
            // When characters are shown, textPosition keeps whatever default BarcodeState gives
            // it.
            state.textPosition = 0;
        }

        return state;
    }

    public QrcodeState parseQrcode(Template.DataBean.ContentBean data) {
        QrcodeState state = new QrcodeState();
        state.content = data.metaData.qrcodeInfo;
        // The source checkType is shifted up by one to form the errorCorrection value.
        state.errorCorrection = data.metaData.checkType + 1;
        return state;
    }

    public GridState parseGrid(Template.DataBean.ContentBean data) {
        GridState state = new GridState();
        state.cells = new ArrayList<>();

        //线条宽度
        state.lineWidth = data.metaData.style.wireThickness;

        //行高、列宽
        state.rowHeights = new ArrayList<>();
        state.colWidths = new ArrayList<>();

        // Both lists are sized to rowCount and colCount and filled with 0. A row or column that no
        // single-span cell describes stays at 0.
        for (int i = 0; i < data.metaData.rowCount; i++) {
            state.rowHeights.add((float) 0);
        }
        for (int i = 0; i < data.metaData.colCount; i++) {
            state.colWidths.add((float) 0);
        }

        for (Template.DataBean.ContentBean.MetaDataBean.TableBean tableBean : data.metaData.table) {
            //行列位置
            if (tableBean.colSpan == 1 && tableBean.col >= 0 && tableBean.col < state.colWidths.size()) {
                float colWidth = isNewVersion ? (float) tableBean.width.intValue() : DimenUtil.mm2dot(tableBean.width.floatValue());
                state.colWidths.set(tableBean.col, colWidth);
            }
            if (tableBean.rowSpan == 1 && tableBean.row >= 0 && tableBean.row < state.rowHeights.size()) {
                float rowHeight = isNewVersion ? (float) tableBean.height.intValue() : DimenUtil.mm2dot(tableBean.height.floatValue());
                state.rowHeights.set(tableBean.row, rowHeight);
            }

            CellState cellState = new CellState();
            //内容
            String content = tableBean.textInfo.textContent;
            // Cells without text still set widths and heights above, but are not added as cells.
            if (!StringUtil.isEmpty(content)) {
                cellState.content = content.replaceAll("<br/>", "\r\n");
            } else {
                continue;
            }
            cellState.colIndex = tableBean.col;
            cellState.rowIndex = tableBean.row;
            // An offset is the span minus one. colSpan 2 at col 1 gives colOffset 1, covering
            // columns 1 and 2. With colCount 2 the check below sees 1 + 1 >= 2 and skips the cell.
            cellState.colOffset = tableBean.colSpan - 1;
            cellState.rowOffset = tableBean.rowSpan - 1;

            if (cellState.colIndex < 0 || cellState.colIndex + cellState.colOffset >= state.colWidths.size()) {
                continue;
            }
            if (cellState.rowIndex < 0 || cellState.rowIndex + cellState.rowOffset >= state.rowHeights.size()) {
                continue;
            }

            //字体大小
            cellState.textSize = tableBean.textInfo.fontSize;
            //旋转角度
            cellState.degree = data.location.rotate;
            //加粗
            cellState.isBold = tableBean.textInfo.isBold;
            //斜体
            cellState.isItalic = tableBean.textInfo.isItalic;
            //删除线
            cellState.isLineThrough = tableBean.textInfo.deleteLine;
            //下划线
            cellState.isUnderLine = tableBean.textInfo.isUnderLine;

            //对齐方式(沿用字体对齐方式)
            switch (tableBean.textInfo.fontAli) {
                // Unlike parseText, unmatched values default to 0 here, and "Center" maps to 2.
                case "Center":
                    cellState.textAlign = 2;
                    break;
                case "Right":
                    cellState.textAlign = 1;
                    break;
                default:
                    cellState.textAlign = 0;
                    break;
            }

            //字间距(沿用字间距)
            cellState.letterSpacing = tableBean.textInfo.fontSpacing;
            // Cell line spacing is fixed at 1, as for text elements.
            cellState.lineSpacingMult = 1;

            state.cells.add(cellState);
        }

        return state;
    }

    /**
     * lineStyle is shifted up by one, and dashWidth is copied as-is.
     */
    private LineState parseLine(Template.DataBean.ContentBean data) {
        LineState state = new LineState();
        //线条样式
        state.lineStyle = data.metaData.lineStyle + 1;
        //宽度
        state.dashWidth = data.metaData.dashWidth;

        return state;
    }

    /**
     * shapeType is shifted up by one, and isFill is stored as isTile.
     */
    private FigureState parseFigure(Template.DataBean.ContentBean data) {
        FigureState state = new FigureState();
        //旋转角度
        state.degree = data.location.rotate;
        //图形类型
        state.figure = data.metaData.shapeType + 1;
        //是否平铺
        state.isTile = data.metaData.isFill;
        //线条宽度
        state.lineWidth = data.metaData.lineWidth;

        return state;
    }

    /**
     * Blocks the calling thread until GlideUtil.downloadSync finishes writing the image to the
     * file for this facialId. It returns null on failure, so parseView skips the element.
     */
    private IconState parseIcon(Template.DataBean.ContentBean data) {
        File iconFile = FileManager.getIconFile(data.metaData.facialId);
        if (GlideUtil.downloadSync(data.metaData.facialUrl, iconFile)) {
            IconState state = new IconState();
            state.path = iconFile.getPath();

            return state;
        } else {
            return null;
        }
    }
}
