/*
 * Converts an in-app Templet and its list of element states into a StandardTemplate and returns it
 * as a JSON string built with Gson. convert copies the label size and name, maps the rotation and
 * paper codes to the standard's codes, and uploads the local background file and the Excel file
 * through ResourceApi. It then hands the states to parseView, which builds one typed element per
 * state with its location. The per-kind helpers fill text, barcode, QR code, icon, shape and line
 * info, and they look up typeface names in AppDatabase. getTextInfo first applies LocaleUtil's
 * locale to the app's shared Resources, so its default text is read in that locale.
 */
package com.project.aimotech.phomemom110.editor.loader.interpreter;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.UploadResult;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.CellState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.GridState;
import com.project.aimotech.editor.state.IconState;
import com.project.aimotech.editor.state.ImageState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.editor.state.State;
import com.project.aimotech.editor.state.TextState;
import com.project.aimotech.editor.state.TimeState;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.editor.loader.Saver;
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.local.StandardTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields, so each call works only on its arguments and on shared singletons: the app
 * context, its Resources and AppDatabase.
 */
public class TempletToStandardTemplateInterpreter {

    /**
     * Builds the whole StandardTemplate and returns its JSON. It marks the given templet as
     * downloaded as a side effect. preview may be null, in which case no preview id or URL is set.
     * srcID selects the local background file, not the output id, which comes from templet.id.
     */
    public String convert(long srcID, Templet templet, UploadResult preview) {
        ResourceApi resourceApi = new ResourceApi();
        StandardTemplate standardTemplate = new StandardTemplate();
        standardTemplate.id = templet.id;
        standardTemplate.controlInfos = new ArrayList<>();
        standardTemplate.labelWidth = templet.width;
        standardTemplate.labelHeight = templet.height;
        standardTemplate.newVersion = true;
        standardTemplate.labelName = templet.name;
        if (preview != null) {
            standardTemplate.previewImageId = preview.getsImageId();
            standardTemplate.previewImageUrl = preview.getsImageUrl();
        }
        // This mutates the caller's Templet, not the output, so the caller sees isDownload set
        // even though it is not part of the returned JSON.
        templet.isDownload = true;
        // Degrees map to direction codes: 0 to 0, 90 to 2, 180 to 3 and 270 to 1. Any other angle,
        // such as 45, falls to the default and becomes 0, the same as an unrotated label.
        switch (templet.degree) {
            default:
                standardTemplate.printDirection = 0;
                break;
            case 90:
                standardTemplate.printDirection = 2;
                break;
            case 180:
                standardTemplate.printDirection = 3;
                break;
            case 270:
                standardTemplate.printDirection = 1;
                break;
        }
        // The source and standard paper codes are permuted rather than equal: 1 becomes 3, 2
        // becomes 1, 3 becomes 2, and every other value, including 0, becomes 4.
        switch (templet.paperType) {
            case 1:
                standardTemplate.paperType = 3;
                break;
            case 2:
                standardTemplate.paperType = 1;
                break;
            case 3:
                standardTemplate.paperType = 2;
                break;
            default:
                standardTemplate.paperType = 4;
        }
        // A background file on disk takes priority. It is uploaded and the returned URL is used.
        // Only when no such file exists is bgPath used, and only if it contains "http". A failed
        // upload that returns null leaves backgroundImageUrl unset and does not fall back to
        // bgPath.
        File bgFile = FileManager.getTempletBgFile(srcID);
        if (bgFile.exists()) {
            UploadResult bgResult = new ResourceApi().uploadTemplateFileSync(bgFile.getPath(), null, null);
            if (bgResult != null) {
                standardTemplate.backgroundImageUrl = bgResult.getBgImageUrl();
            }
        } else if (!TextUtils.isEmpty(templet.bgPath) && templet.bgPath.contains("http")) {
            standardTemplate.backgroundImageUrl = templet.bgPath;
        }

        // 上传excel
        if (!StringUtil.isEmpty(templet.excelName)) {
            // The Excel file is passed as the third path argument, with the other two null, which
            // the background upload mirrors with its own slot. A null result leaves excelData
            // unset, so the JSON carries no Excel reference.
            UploadResult excelResult = resourceApi.uploadTemplateFileSync(null, null, FileManager.getExcelFile(templet.excelName).getPath());
            if (excelResult != null) {
                StandardTemplate.ExcelData dataInfo = new StandardTemplate.ExcelData();
                dataInfo.excelId = excelResult.getExcelId();
                dataInfo.excelUrl = excelResult.getExcelUrl();
                standardTemplate.excelData = dataInfo;
            }
        }

        // Elements are appended in the order of templet.states, so that list order is kept in
        // controlInfos.
        parseView(templet.states, standardTemplate);
        return new Gson().toJson(standardTemplate);
    }

    /**
     * Turns each State into a StandardTemplate element chosen by its type code, then attaches the
     * shared location and appends it. A state whose type matches no case, or whose branch leaves
     * element null, is dropped silently rather than added without info. Each cast assumes the type
     * code agrees with the runtime class of the state.
     */
    private void parseView(List<State> states, StandardTemplate standardTemplate) {
        for(int i = 0; i < states.size(); i++) {
            // 位置不变
            State curState = states.get(i);
            StandardTemplate.Location location = new StandardTemplate.Location();
            location.x = curState.x;
            location.y = curState.y;
            location.height = curState.height;
            location.width = curState.width;
            // The rotation angle is copied as is, unlike the template-level degree, which is
            // mapped to a direction code.
            location.rotateAngle = curState.degree;

            StandardTemplate.Element element = null;
            switch (curState.type) {
                case DragTextView.TYPE:
                    // Text elements use the multi-line info, which adds kerning, line spacing and
                    // the number or Excel data-source fields on top of the base text info.
                    MultTextState multTextState = (MultTextState)curState;
                    StandardTemplate.TextElement textElement = new StandardTemplate.TextElement();
                    element = textElement;
                    textElement.textInfo = getMultTextInfo(multTextState);
                    break;
                case DragBarcode.TYPE:
                    BarcodeState barCodeState = (BarcodeState)curState;
                    StandardTemplate.BarCodeElement barCodeElement = new StandardTemplate.BarCodeElement();
                    element = barCodeElement;
                    barCodeElement.barCodeInfo = getBarcodeInfo(barCodeState);
                    // A barcode carries both barcode info and a TextInfo for its human-readable
                    // text. The TextInfo comes from the base getTextInfo only, so it has no
                    // kerning or line spacing.
                    barCodeElement.textInfo = getTextInfo(barCodeState);
                    break;
                case DragQrcode.TYPE:
                    QrcodeState qrcodeState = (QrcodeState)curState;
                    StandardTemplate.QRCodeElement qrCodeElement = new StandardTemplate.QRCodeElement();
                    element = qrCodeElement;
                    qrCodeElement.QRCodeInfo = getQRCodeInfo(qrcodeState);
                    break;
                case DragTime.TYPE:
                    TimeState timeState = (TimeState)curState;
                    StandardTemplate.TimeStampElement timeStampElement = new StandardTemplate.TimeStampElement();
                    element = timeStampElement;
                    timeStampElement.timeStampInfo = new StandardTemplate.TimeStampInfo();
                    timeStampElement.textInfo = getMultTextInfo(timeState);
                    timeStampElement.timeStampInfo.dateOffset = timeState.dateOffset;
                    Calendar calendar = Calendar.getInstance();
                    // Without dateArr the timestamp element is discarded, even though its text
                    // info was already built. With a date but no time, Calendar.set(year, month,
                    // day) leaves the hour, minute and second from getInstance, which is the
                    // current time, and timeFormat stays unset.
                    if (timeState.dateArr != null) {
                        Resources resources = LibraryKit.getContext().getResources();
                        if (timeState.timeArr != null) {
                            // The three date values go straight into Calendar.set in year, month,
                            // day order. Calendar treats its month argument as zero-based, so
                            // dateArr[1] is used exactly as stored.
                            calendar.set(timeState.dateArr[0], timeState.dateArr[1], timeState.dateArr[2], timeState.timeArr[0], timeState.timeArr[1], timeState.timeArr[2]);
                            // The format index picks an entry from a resource string array, so an
                            // index outside the array throws ArrayIndexOutOfBoundsException. The
                            // timestamp is then taken from the calendar after both fields are set.
                            timeStampElement.timeStampInfo.timeFormat = resources.getStringArray(R.array.format_time)[timeState.timeFormatIndex];
                        } else {
                            calendar.set(timeState.dateArr[0], timeState.dateArr[1], timeState.dateArr[2]);
                        }
                        timeStampElement.timeStampInfo.dateFormat = resources.getStringArray(R.array.format_date)[timeState.dateFormatIndex];
                        timeStampElement.timeStampInfo.timestamp = Saver.getSecondTimestamp(calendar.getTime());
                    } else {
                        element = null;
                    }
                    break;
                case DragIcon.TYPE:
                    IconState iconState = (IconState) curState;
                    StandardTemplate.FacialElement facialElement = new StandardTemplate.FacialElement();
                    element = facialElement;
                    facialElement.facialInfo = getFacialInfo(iconState);
                    break;
                case DragImageView.TYPE:
                    // Any exception in this branch, such as a null path, a failed decode or a bad
                    // cast, is printed and the image is skipped. element is only assigned after
                    // photoInfo is complete, so a failure leaves it null.
                    try {
                        ImageState imgState = (ImageState)curState;
                        StandardTemplate.PhotoElement photoElement = new StandardTemplate.PhotoElement();
                        StandardTemplate.PhotoInfo photoInfo = new StandardTemplate.PhotoInfo();
                        // Paths under device storage are treated as local files to encode. Any
                        // other path string is stored unchanged in base64String.
                        if (imgState.path.contains("/storage/emulated/")) {
                            Bitmap bm;
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // The first decode only reads the dimensions into opts and allocates
                            // no pixels. A file that cannot be decoded leaves width and height at
                            // 0, so the string stays empty.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imgState.path, opts);
                            int height = opts.outHeight, width = opts.outWidth;
                            photoInfo.base64String  = "";
                            if (width != 0 && height != 0) {
                                // 按宽度 384 等比计算采样率
                                opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, 384, 384 * height / width);
                                opts.inJustDecodeBounds = false;
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap source = BitmapFactory.decodeFile(imgState.path, opts);
                                // The decoded bitmap is rotated by the angle
                                // BitmapUtil.readPictureDegree reports for the file before
                                // encoding, so the encoded image matches that reported
                                // orientation.
                                bm = BitmapUtil.rotateBitmap(source, BitmapUtil.readPictureDegree(imgState.path));
                                photoInfo.base64String = BitmapUtil.bitmapToBase64(bm);
                            }
                        } else {
                            photoInfo.base64String = imgState.path;
                        }
                        photoInfo.tile = imgState.isTile;
                        photoInfo.colorModel = imgState.colorMode;
                        photoElement.photoInfo = photoInfo;
                        element = photoElement;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case DragFigure.TYPE:
                    FigureState figureState = (FigureState)curState;
                    StandardTemplate.ShapeElement shapeElement = new StandardTemplate.ShapeElement();
                    element = shapeElement;
                    shapeElement.shapeInfo = getShapeInfo(figureState);
                    break;
                case DragLine.TYPE:
                    LineState lineState = (LineState)curState;
                    StandardTemplate.LineElement lineElement = new StandardTemplate.LineElement();
                    element = lineElement;
                    lineElement.lineInfo = getLineInfo(lineState);
                    break;
                case DragGridLayout.TYPE:
                    GridState gridState = (GridState)curState;
                    StandardTemplate.TableElement tableElement = new StandardTemplate.TableElement();
                    element = tableElement;
                    StandardTemplate.TableInfo tableInfo = new StandardTemplate.TableInfo();
                    // Line width is converted from millimetres to printer dots and truncated to
                    // int, so any fraction of a dot is lost.
                    tableInfo.lineWidth = (int) DimenUtil.mm2dot(gridState.lineWidth);
                    tableInfo.textInfos = new ArrayList<>();
                    tableInfo.merges = new ArrayList<>();
                    tableInfo.columnWidth = new int[gridState.colWidths.size()];
                    for (int j = 0; j < gridState.colWidths.size(); j++) {
                        // Column widths are copied without unit conversion, only rounded. For
                        // example, 20.5 becomes 21.
                        tableInfo.columnWidth[j] = Math.round(gridState.colWidths.get(j));
                    }
                    tableInfo.rowHeight = new int[gridState.rowHeights.size()];
                    for (int j = 0; j < gridState.rowHeights.size(); j++) {
                        // Row heights are rounded like column widths, so 12.7 becomes 13.
                        tableInfo.rowHeight[j] = Math.round(gridState.rowHeights.get(j).floatValue());
                    }
                    for (int j = 0; j < gridState.cells.size(); j++) {
                        CellState cellState = gridState.cells.get(j);
                        StandardTemplate.TableTextInfo cellInfo = new StandardTemplate.TableTextInfo();
                        cellInfo.cellText = new StandardTemplate.TextInfo();
                        // A merge is recorded for any cell covering more than itself, even if it
                        // has no text. The offsets count extra rows and columns beyond the anchor,
                        // so +1 gives the number covered. A cell at row 1, column 2 with rowOffset
                        // 1 and colOffset 0 gives {1, 2, 2, 1}.
                        if (cellState.rowOffset > 0 || cellState.colOffset > 0) {
                            tableInfo.merges.add(new int[] {cellState.rowIndex, cellState.colIndex, cellState.rowOffset + 1, cellState.colOffset + 1});
                        }
                        String content = cellState.content;
                        // Only cells with content get a text entry, so empty cells appear in the
                        // table only through rowHeight, columnWidth and merges.
                        if (!StringUtil.isEmpty(content)) {
                            cellInfo.cellText.text = content;
                            cellInfo.column = cellState.colIndex;
                            cellInfo.row = cellState.rowIndex;
                            cellInfo.cellText.fontSize = UnifiedInterpreter.getFontSizeNameByIndex(cellState.textSizeIndex);
                            cellInfo.cellText.bold = cellState.isBold;
                            cellInfo.cellText.italic = cellState.isItalic;
                            cellInfo.cellText.strikethrough = cellState.isLineThrough;
                            cellInfo.cellText.underline = cellState.isUnderLine;
                            cellInfo.cellText.fontID = String.valueOf(cellState.typefaceId);
                            // The font name is written from the subscription callback. An error is
                            // printed and leaves fontName unset, while fontID is always set from
                            // the numeric id.
                            AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao()
                                    .getName(cellState.typefaceId)
                                    .subscribe(name -> cellInfo.cellText.fontName = name,
                                            e -> e.printStackTrace());
                            // A positive additive spacing wins. Otherwise the multiplier is used,
                            // so add 0 with mult 1.2 gives 1.2.
                            if (cellState.lineSpacingAdd > 0) {
                                cellInfo.cellText.lineSpace = cellState.lineSpacingAdd;
                            } else {
                                cellInfo.cellText.lineSpace = cellState.lineSpacingMult;
                            }
                            // Data type 2 makes the cell a counter seeded with its content, with
                            // the step taken from progress and truncated. Data type 3 binds it to
                            // an Excel column. Other types add neither field.
                            if (cellState.dataType == 2) {
                                cellInfo.cellText.number = cellState.content;
                                cellInfo.cellText.autoAddCount = (int)cellState.progress;
                            } else if (cellState.dataType == 3) {
                                cellInfo.cellText.excelColumn = cellState.excelColIndex;
                            }
                            // Cell alignment uses the same mapping as getTextInfo: 0 becomes 1, 1
                            // becomes 3, and anything else becomes 2.
                            switch (cellState.textAlign) {
                                case 0:
                                    cellInfo.cellText.aligment = 1;
                                    break;
                                case 1:
                                    cellInfo.cellText.aligment = 3;
                                    break;
                                default:
                                    cellInfo.cellText.aligment = 2;
                                    break;
                            }
                            cellInfo.cellText.kerning = DimenUtil.mm2dot(cellState.letterSpacing);
                            tableInfo.textInfos.add(cellInfo);
                        }
                    }
                    tableElement.tableInfo = tableInfo;
                    break;
            }
            if (element != null) {
                element.location = location;
                standardTemplate.controlInfos.add(element);
            }
        }
    }

    /**
     * Maps figure codes 1 to 4 onto the standard shape constants. Any other code leaves shapeType
     * at the default of StandardTemplate.ShapeInfo. isTile is reused as the fill flag, and line
     * width is converted from millimetres to dots.
     */
    private StandardTemplate.ShapeInfo getShapeInfo(FigureState shape) {
        StandardTemplate.ShapeInfo info = new StandardTemplate.ShapeInfo();

        switch (shape.figure) {
            case 1:
                info.shapeType = StandardTemplate.ShapeInfo.RECTANGLE;
                break;
            case 2:
                info.shapeType = StandardTemplate.ShapeInfo.ROUND_RECTANGLE;
                break;
            case 3:
                info.shapeType = StandardTemplate.ShapeInfo.OVAL;
                break;
            case 4:
                info.shapeType = StandardTemplate.ShapeInfo.CIRCLE;
                break;
        }
        info.fill = shape.isTile;
        info.lineWidth = DimenUtil.mm2dot(shape.lineWidth);
        return info;
    }

    /**
     * Forces the locale from LocaleUtil onto the context's Resources. Every later string lookup
     * through those Resources, not just this class's, sees it. API 24 and later use setLocale, and
     * older versions assign the deprecated field.
     */
    private void updateLocale() {
        Resources resources = LibraryKit.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocale(LocaleUtil.getLocale());
        } else {
            config.locale = LocaleUtil.getLocale();
        }
        resources.updateConfiguration(config, dm);
    }

    private StandardTemplate.TextInfo getTextInfo(TextState textState) {
        StandardTemplate.TextInfo textInfo = new StandardTemplate.TextInfo();
        // The locale is applied before reading R.string.text_default, so the placeholder for empty
        // content is resolved in the app's chosen language.
        updateLocale();
        // Null or empty content is replaced by the default string, so the JSON never carries an
        // empty text for these elements.
        if (TextUtils.isEmpty(textState.content)) {
            textInfo.text = LibraryKit.getContext().getResources().getString(R.string.text_default);
        } else {
            textInfo.text = textState.content;
        }
        textInfo.fontID = String.valueOf(textState.typefaceId);
        // As with table cells, fontName is filled asynchronously from the database callback, and a
        // lookup error only prints the stack trace.
        AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao()
                .getName(textState.typefaceId)
                .subscribe(name -> textInfo.fontName = name,
                        e -> e.printStackTrace());
        textInfo.fontSize = UnifiedInterpreter.getFontSizeNameByIndex(textState.textSizeIndex);

        // Alignment 0 becomes 1, 1 becomes 3, and every other value, including 2, becomes 2.
        switch(textState.textAlign) {
            case 0:
                textInfo.aligment = 1;
                break;
            case 1:
                textInfo.aligment = 3;
                break;
            default:
                textInfo.aligment = 2;
        }
        textInfo.bold = textState.isBold;
        textInfo.italic =  textState.isItalic;
        textInfo.strikethrough =  textState.isLineThrough;
        textInfo.underline = textState.isUnderLine;
        return textInfo;
    }

    /**
     * For a local file the icon id is the file name up to its first dot, so "123.png" gives "123".
     * The name must contain a dot, because indexOf returns -1 otherwise and substring throws.
     * Non-local paths are used as the id unchanged.
     */
    private StandardTemplate.FacialInfo getFacialInfo(IconState state) {
        StandardTemplate.FacialInfo facialInfo = new StandardTemplate.FacialInfo();
        if (state.path.contains("/storage/emulated/")) {
            File file = new File(state.path);
            facialInfo.iconID = file.getName().substring(0, file.getName().indexOf("."));
        } else {
            facialInfo.iconID = state.path;
        }
        return facialInfo;
    }

    /**
     * Formats 1 to 5 map to symbology names, and any other format gives an empty type string. Text
     * positions 0 to 2 map to NULL, ABOVE and BELOW. Any other value leaves textPosition at its
     * field default.
     */
    private StandardTemplate.BarCodeInfo getBarcodeInfo(BarcodeState barCode) {
        StandardTemplate.BarCodeInfo info = new StandardTemplate.BarCodeInfo();
        switch (barCode.barcodeFormat) {
            case 1:
                info.barcodeType = "CODE39";
                break;
            case 2:
                info.barcodeType = "CODABAR";
                break;
            case 3:
                info.barcodeType = "EAN-8";
                break;
            case 4:
                info.barcodeType = "EAN-13";
                break;
            case 5:
                info.barcodeType = "UPC-A";
                break;
            default:
                info.barcodeType = "";
        }
        switch (barCode.textPosition) {
            case 0:
                info.textPosition = StandardTemplate.BarCodeInfo.NULL;
                break;
            case 1:
                info.textPosition = StandardTemplate.BarCodeInfo.ABOVE;
                break;
            case 2:
                info.textPosition = StandardTemplate.BarCodeInfo.BELOW;
                break;
        }
        return info;
    }

    private StandardTemplate.QRCodeInfo getQRCodeInfo(QrcodeState qrcode) {
        StandardTemplate.QRCodeInfo info = new StandardTemplate.QRCodeInfo();
        info.text = qrcode.content;
        // Level codes 1, 2 and 4 map to L, M and H. Every other code, including 3 and 0, falls to
        // the default Q.
        switch (qrcode.errorCorrection) {
            case 4:
                info.errorCorrectionLevel = "H";
                break;
            case 1:
                info.errorCorrectionLevel = "L";
                break;
            case 2:
                info.errorCorrectionLevel = "M";
                break;
            default:
                info.errorCorrectionLevel = "Q";
                break;
        }
        return info;
    }

    /**
     * Starts from the base text info, which includes the locale refresh and default text, then
     * adds the multi-line fields. Kerning is converted from millimetres to dots and truncated to
     * int.
     */
    private StandardTemplate.TextInfo getMultTextInfo(MultTextState multTextState) {
        StandardTemplate.TextInfo textInfo = getTextInfo(multTextState);
        textInfo.kerning = (int)DimenUtil.mm2dot(multTextState.letterSpacing);
        // Spacing follows the same rule as table cells: a positive additive value wins, otherwise
        // the multiplier is used.
        if (multTextState.lineSpacingAdd > 0) {
            textInfo.lineSpace = multTextState.lineSpacingAdd;
        } else {
            textInfo.lineSpace = multTextState.lineSpacingMult;
        }
        // For counters the content string doubles as the starting number, and progress is
        // truncated to the increment. The Excel column is set only for data type 3.
        if (multTextState.dataType == 2) {
            textInfo.number = multTextState.content;
            textInfo.autoAddCount = (int)multTextState.progress;
        } else if (multTextState.dataType == 3) {
            textInfo.excelColumn = multTextState.excelColIndex;
        }
        return textInfo;
    }

    private StandardTemplate.LineInfo getLineInfo(LineState line) {
        StandardTemplate.LineInfo lineInfo = new StandardTemplate.LineInfo();
        // Line styles are shifted down by one, so style 1 becomes type 0. dashWidth is copied
        // without unit conversion, unlike shape and table line widths.
        lineInfo.lineType = line.lineStyle - 1;
        lineInfo.interval = line.dashWidth;
        return lineInfo;
    }
}
