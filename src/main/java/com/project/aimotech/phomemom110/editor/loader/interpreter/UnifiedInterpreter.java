/*
 * Turns a standardized label template in JSON into a Templet whose states list holds one editor
 * State per supported element. parse first builds a Gson whose custom deserializer reads each
 * element's "type" field and picks the matching StandardTemplate subclass. It then copies the
 * label-level settings and, when an Excel URL is present, derives a local file name and either
 * uses the existing file or queues a background download. Only after that does parseView dispatch
 * each element to a type-specific helper and copy its location. The hasExcel field carries the
 * Excel decision from parse into the text and table helpers. The icon helper and the typeface
 * lookups reach outside this class, to the network and the database, while the template is parsed.
 */
package com.project.aimotech.phomemom110.editor.loader.interpreter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.StringUtil;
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
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.local.StandardTemplate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * description: 标准化模板解析器
 */
public class UnifiedInterpreter {

    /**
     * Only parse writes this, and it only ever sets it to true, so once one template with an Excel
     * URL has been parsed, later parse calls on the same instance still treat excelColumn values
     * as data bindings.
     */
    private boolean hasExcel = false;

    public UnifiedInterpreter() {

    }

    /**
     * 解析本地json
     */
    public Templet parse(long id, String json) {
        Templet templet = new Templet();
        // The adapter is registered for the List<Element> type, so every field of that exact type
        // in StandardTemplate is deserialized through this switch instead of as plain Element
        // objects.
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<List<StandardTemplate.Element>>() {
        }.getType(), (JsonDeserializer<List<StandardTemplate.Element>>) (json1, typeOfT, context) -> {
            List<StandardTemplate.Element> list = new ArrayList<>();
            JsonArray array = json1.getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                // The type strings here must match the cases in parseView, because the helpers
                // cast each element to the subclass chosen here. Elements with an unlisted type
                // are dropped from the list, and an element with no "type" key makes get return
                // null so getAsString throws.
                switch (object.get("type").getAsString()) {
                    case "text":
                        list.add(context.deserialize(element, StandardTemplate.TextElement.class));
                        break;
                    case "facial":
                        list.add(context.deserialize(element, StandardTemplate.FacialElement.class));
                        break;
                    case "barCode":
                        list.add(context.deserialize(element, StandardTemplate.BarCodeElement.class));
                        break;
                    case "QRCode":
                        list.add(context.deserialize(element, StandardTemplate.QRCodeElement.class));
                        break;
                    case "table":
                        list.add(context.deserialize(element, StandardTemplate.TableElement.class));
                        break;
                    case "line":
                        list.add(context.deserialize(element, StandardTemplate.LineElement.class));
                        break;
                    case "shape":
                        list.add(context.deserialize(element, StandardTemplate.ShapeElement.class));
                        break;
                    case "photo":
                        list.add(context.deserialize(element, StandardTemplate.PhotoElement.class));
                        break;
                    case "timeStamp":
                        list.add(context.deserialize(element, StandardTemplate.TimeStampElement.class));
                        break;
                    default:
                        break;
                }
            }
            return list;
        }).create();

        StandardTemplate localTemplate = gson.fromJson(json, StandardTemplate.class);

        //尺寸
        templet.width = localTemplate.labelWidth;
        templet.height = localTemplate.labelHeight;

        //打印方向
        templet.degree = localTemplate.printDirection;

        //纸张类型
        templet.paperType = localTemplate.paperType;

        //背景图片
        if (!TextUtils.isEmpty(localTemplate.backgroundImageUrl)) {
            // When the URL is empty, bgPath keeps whatever value Templet starts with.
            templet.bgPath = localTemplate.backgroundImageUrl;
        }

        if (localTemplate.excelData != null && !StringUtil.isEmpty(localTemplate.excelData.excelUrl)) {
            //存在表格
            hasExcel = true;
            String url = localTemplate.excelData.excelUrl;
            // The name is taken after the last slash and after the first underscore. For example,
            // "files/123_My%20Sheet.xlsx" becomes "/123_My%20Sheet.xlsx", then "My%20Sheet.xlsx",
            // and after decoding "My Sheet.xlsx". With no underscore, indexOf gives -1, so the +1
            // keeps the whole piece, including its leading slash.
            String excelName = url.substring(url.lastIndexOf("/"));
            excelName = excelName.substring(excelName.indexOf("_") + 1);
            try {
                // UTF-8 is a charset every Java platform must support, so the catch only guards
                // the checked signature. If it did fire, the undecoded name would be kept.
                excelName = URLDecoder.decode(excelName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // getName keeps only the last path segment, so "/x.xlsx" becomes "x.xlsx" and
            // "a/../b.xlsx" becomes "b.xlsx". The name that FileManager receives is therefore a
            // single file name.
            excelName = new File(excelName).getName();
            // These names cannot identify a file, so the elements are still parsed but excelName
            // is never set. hasExcel has already been set to true at this point.
            if (excelName.isEmpty() || ".".equals(excelName) || "..".equals(excelName)) {
                parseView(templet, localTemplate.controlInfos);
                return templet;
            }
            // Existence is checked through getExcelOriginalFile, while the download writes to
            // getExcelFile. Which paths these resolve to is decided by FileManager.
            if (!FileManager.getExcelOriginalFile(excelName).exists()) {
                File excelFile = FileManager.getExcelFile(excelName);
                // excelName is reassigned above, so the anonymous listener needs this effectively
                // final copy to capture it.
                String finalExeclName = excelName;
                // With setPassIfAlreadyCompleted(true), okdownload treats a task whose target file
                // already finished downloading as complete instead of fetching it again.
                DownloadTask task = new DownloadTask.Builder(localTemplate.excelData.excelUrl, excelFile)
                        .setPassIfAlreadyCompleted(true)
                        .build();
                // enqueue runs the download in the background and returns at once. parse can
                // therefore return the Templet before taskEnd fires, and excelName is filled in on
                // that same object later, if at all.
                task.enqueue(new DownloadListener2() {
                    @Override
                    public void taskStart(DownloadTask task) {

                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                        // Set only when the download completed, not on error or cancel.
                        if (cause == EndCause.COMPLETED) {
                            // This write happens on the download library's callback thread, after
                            // parse may already have returned the Templet to its caller.
                            templet.excelName = finalExeclName;
                        }
                    }
                });
            } else {
                // The file is already present, so the name is set before parse returns.
                templet.excelName = excelName;
            }
        }

        // This call must come after the Excel block, because parseMultiText and parseGrid read
        // hasExcel while converting text.
        parseView(templet, localTemplate.controlInfos);

        return templet;
    }

    /**
     * Converts elements in order and appends each non-null result to templet.states. A helper
     * returns null, or a text model is left out, when the element cannot be turned into a state:
     * empty text, a failed icon, a photo without data, or an unknown type.
     */
    private void parseView(Templet templet, List<StandardTemplate.Element> elements) {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        for (StandardTemplate.Element element : elements) {
            State model = null;
            // Each case hands the element to a helper that casts it to the subclass the
            // deserializer chose for the same type string.
            switch (element.type) {
                case "text":
                    MultTextState textModel = new MultTextState();
                    parseMultiText(element, textModel);
                    // parseText returns early on empty text and leaves content unset, so such text
                    // elements are dropped here.
                    if (!StringUtil.isEmpty(textModel.content)) {
                        model = textModel;
                    }
                    break;
                case "facial":
                    model = parseIcon(element);
                    break;
                case "barCode":
                    model = parseBarcode(element);
                    break;
                case "QRCode":
                    model = parseQrCode(element);
                    break;
                case "table":
                    model = parseGrid(element);
                    break;
                case "line":
                    model = parseLine(element);
                    break;
                case "shape":
                    model = parseFigure(element);
                    break;
                case "photo":
                    model = parseImage(element);
                    break;
                case "timeStamp":
                    model = parseTime(element);
                    break;
                default:
                    break;
            }
            if (model == null) {
                continue;
            }
            // The location is applied after the helper runs. This replaces the degree that
            // parseText or parseFigure set, although it uses the same rotateAngle value.
            model.x = element.location.x;
            model.y = element.location.y;
            model.width = element.location.width;
            model.height = element.location.height;
            model.degree = element.location.rotateAngle;
            templet.states.add(model);
        }
    }

    /**
     * 解析文本
     */
    private void parseMultiText(StandardTemplate.Element element, MultTextState textModel) {
        // The cast is valid because the deserializer builds TextElement for every "text" element.
        StandardTemplate.TextElement txt = (StandardTemplate.TextElement) element;
        parseText(txt.textInfo, txt.location.rotateAngle, textModel);
        textModel.letterSpacing = DimenUtil.dot2mm(txt.textInfo.kerning);
        // Exactly 1, 1.2 and 1.5 are treated as multipliers, with lineSpacingAdd set to -1 to mark
        // that. Any other value is stored as an additive spacing and lineSpacingMult is left
        // untouched. For example, 1.5 gives add -1 and mult 1.5, while 2 gives add 2.
        if (txt.textInfo.lineSpace == 1 || txt.textInfo.lineSpace == 1.2f || txt.textInfo.lineSpace == 1.5f) {
            textModel.lineSpacingAdd = -1;
            textModel.lineSpacingMult = txt.textInfo.lineSpace;
        } else {
            textModel.lineSpacingAdd = txt.textInfo.lineSpace;
        }
        // Auto-increment wins over Excel binding: a non-zero autoAddCount ignores excelColumn. An
        // excelColumn of -1 means unbound, and binding also requires that parse saw an Excel URL.
        if (txt.textInfo.autoAddCount != 0) {
            //自动累加
            textModel.dataType = 2;
            textModel.progress = txt.textInfo.autoAddCount;
        } else if (txt.textInfo.excelColumn != -1 && hasExcel) {
            //表格数据
            textModel.dataType = 3;
            textModel.excelColIndex = txt.textInfo.excelColumn;
        }
    }

    /**
     * Maps a Chinese font size name to an index from 0 to 15, where larger names get higher
     * indexes. Unknown names fall back to 5, the same index as "五号". A null name throws, because a
     * switch on a null String throws. getFontSizeNameByIndex is its inverse, so "小四" becomes 6 and
     * 6 becomes "小四" again.
     */
    public static int getFontSizeIndexByFontName(String fontName) {
        int fontSize = 5;
        switch (fontName) {
            case "初号":
                fontSize = 15;
                break;
            case "小初":
                fontSize = 14;
                break;
            case "一号":
                fontSize = 13;
                break;
            case "小一":
                fontSize = 12;
                break;
            case "二号":
                fontSize = 11;
                break;
            case "小二":
                fontSize = 10;
                break;
            case "三号":
                fontSize = 9;
                break;
            case "小三":
                fontSize = 8;
                break;
            case "四号":
                fontSize = 7;
                break;
            case "小四":
                fontSize = 6;
                break;
            case "五号":
                fontSize = 5;
                break;
            case "小五":
                fontSize = 4;
                break;
            case "六号":
                fontSize = 3;
                break;
            case "小六":
                fontSize = 2;
                break;
            case "七号":
                fontSize = 1;
                break;
            case "八号":
                fontSize = 0;
                break;
        }
        return fontSize;
    }

    /**
     * Fills the text fields shared by text, barcode and time states. Empty text returns before
     * anything is set, so font, size, style and alignment all keep their defaults in that case.
     */
    private void parseText(StandardTemplate.TextInfo info, int degree, TextState textModel) {
        String content = info.text;
        if (StringUtil.isEmpty(content)) {
            return;
        }
        // replaceAll takes a regex, but "<br/>" contains no special characters, so each literal
        // tag becomes a CRLF line break.
        content = content.replaceAll("<br/>", "\r\n");
        textModel.content = content;
        // The typeface id is assigned inside the subscription callback, so when it lands depends
        // on how the DAO emits. On error the stack trace is printed and typefaceId keeps its
        // previous value.
        AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao()
                .getTypeFaceId(info.fontName)
                .subscribe(typefaceId -> textModel.typefaceId = typefaceId,
                        throwable -> throwable.printStackTrace());
        textModel.textSizeIndex = getFontSizeIndexByFontName(info.fontSize);
        textModel.degree = degree;
        textModel.isBold = info.bold;
        textModel.isItalic = info.italic;
        textModel.isLineThrough = info.strikethrough;
        textModel.isUnderLine = info.underline;
        // Alignment 1 becomes 0 and 3 becomes 1; every other value, including 2, becomes 2.
        // parseGrid repeats this same mapping for table cells.
        switch (info.aligment) {
            case 1:
                textModel.textAlign = 0;
                break;
            case 3:
                textModel.textAlign = 1;
                break;
            default:
                textModel.textAlign = 2;
                break;
        }
    }

    /**
     * 解析图标
     */
    private IconState parseIcon(StandardTemplate.Element element) {
        // iconID is a string. A non-numeric id returns null, so parseView drops the element.
        StandardTemplate.FacialElement facialElement = (StandardTemplate.FacialElement) element;
        File file = FileManager.getIconFile(facialElement.facialInfo.iconID);
        ResourceApi api = new ResourceApi();
        String url;
        try {
            // Both getIconUrlSync and downloadSync return their results directly, so parse waits
            // on them for each icon element. Any failed download also returns null.
            url = api.getIconUrlSync(Long.parseLong(facialElement.facialInfo.iconID));
        } catch (NumberFormatException e) {
            return null;
        }
        if (GlideUtil.downloadSync(url, file)) {
            IconState model = new IconState();
            model.path = file.getPath();
            return model;
        }
        return null;
    }

    /**
     * 解析条形码
     */
    private BarcodeState parseBarcode(StandardTemplate.Element element) {
        BarcodeState model = new BarcodeState();
        StandardTemplate.BarCodeElement code = (StandardTemplate.BarCodeElement) element;
        // The barcode's human-readable text, font and alignment come from the shared textInfo
        // through parseText. If that text is empty, these fields stay unset.
        parseText(code.textInfo, element.location.rotateAngle, model);
        // Any type not listed here, including a null-safe unknown string, maps to format 0.
        switch (code.barCodeInfo.barcodeType) {
            case "CODE39":
                model.barcodeFormat = 1;
                break;
            case "EAN-8":
                model.barcodeFormat = 3;
                break;
            case "EAN-13":
                model.barcodeFormat = 4;
                break;
            case "UPC-A":
                model.barcodeFormat = 5;
                break;
            case "CODABAR":
                model.barcodeFormat = 2;
                break;
            default:
                model.barcodeFormat = 0;
                break;
        }
        // A textPosition that matches none of the three constants leaves the BarcodeState default
        // in place.
        switch (code.barCodeInfo.textPosition) {
            case StandardTemplate.BarCodeInfo.NULL:
                model.textPosition = 0;
                break;
            case StandardTemplate.BarCodeInfo.BELOW:
                model.textPosition = 2;
                break;
            case StandardTemplate.BarCodeInfo.ABOVE:
                model.textPosition = 1;
                break;
        }
        return model;
    }

    /**
     * 解析QR码
     */
    private QrcodeState parseQrCode(StandardTemplate.Element element) {
        QrcodeState model = new QrcodeState();
        StandardTemplate.QRCodeElement code = (StandardTemplate.QRCodeElement) element;
        model.content = code.QRCodeInfo.text;
        // Only L, M and H are named; "Q" and any other value fall to 3. A null level throws in the
        // String switch.
        switch (code.QRCodeInfo.errorCorrectionLevel) {
            case "L":
                model.errorCorrection = 1;
                break;
            case "M":
                model.errorCorrection = 2;
                break;
            case "H":
                model.errorCorrection = 4;
                break;
            default:
                model.errorCorrection = 3;
                break;
        }
        return model;
    }

    /**
     * 解析线段
     */
    private LineState parseLine(StandardTemplate.Element element) {
        LineState model = new LineState();
        StandardTemplate.LineInfo line = ((StandardTemplate.LineElement) element).lineInfo;
        // lineType is shifted up by one, so 0 becomes style 1. interval is copied as it is,
        // without the dot2mm conversion used for widths elsewhere in this class.
        model.lineStyle = line.lineType + 1;
        model.dashWidth = line.interval;
        return model;
    }

    /**
     * 解析图形
     */
    private FigureState parseFigure(StandardTemplate.Element element) {
        FigureState model = new FigureState();
        StandardTemplate.ShapeElement shape = (StandardTemplate.ShapeElement) element;
        StandardTemplate.ShapeInfo info = shape.shapeInfo;
        // parseView later replaces this degree with the same rotateAngle.
        model.degree = shape.location.rotateAngle;
        // The ordinals do not follow the declaration order: RECTANGLE is 1, ROUND_RECTANGLE is 2,
        // OVAL is 3 and CIRCLE is 4. An unmatched type leaves figure at its default.
        switch (info.shapeType) {
            case StandardTemplate.ShapeInfo.RECTANGLE:
                model.figure = 1;
                break;
            case StandardTemplate.ShapeInfo.ROUND_RECTANGLE:
                model.figure = 2;
                break;
            case StandardTemplate.ShapeInfo.CIRCLE:
                model.figure = 4;
                break;
            case StandardTemplate.ShapeInfo.OVAL:
                model.figure = 3;
                break;
        }
        model.isTile = info.fill;
        model.lineWidth = DimenUtil.dot2mm(info.lineWidth);
        return model;
    }

    /**
     * Builds row heights, column widths and a cells list. Merges are added first and text entries
     * second, so a text entry at a merged origin fills that merged cell instead of adding a
     * duplicate.
     */
    private GridState parseGrid(StandardTemplate.Element element) {
        StandardTemplate.TableElement tableElement = (StandardTemplate.TableElement) element;
        StandardTemplate.TableInfo info = tableElement.tableInfo;
        GridState model = new GridState();
        model.cells = new ArrayList<>();

        model.lineWidth = DimenUtil.dot2mm(info.lineWidth);

        model.rowHeights = new ArrayList<>();
        model.colWidths = new ArrayList<>();

        for (int i = 0; i < info.rowHeight.length; i++) {
            model.rowHeights.add(new Float(info.rowHeight[i]));
        }

        for (int i = 0; i < info.columnWidth.length; i++) {
            model.colWidths.add(new Float(info.columnWidth[i]));
        }

        if (info.merges != null) {
            for (int i = 0; i < info.merges.size(); i++) {
                // Each merge holds row, column and two extents, and each extent is stored minus
                // one as an offset. For example, [0, 1, 2, 3] gives rowIndex 0, colIndex 1,
                // rowOffset 1 and colOffset 2.
                int[] coords = info.merges.get(i);
                CellState cell = new CellState();
                cell.rowIndex = coords[0];
                cell.colIndex = coords[1];
                cell.rowOffset = coords[2] - 1;
                cell.colOffset = coords[3] - 1;
                model.cells.add(cell);
            }
        }

        if (info.textInfos != null) {
            for (int i = 0; i < info.textInfos.size(); i++) {
                StandardTemplate.TableTextInfo textInfo = info.textInfos.get(i);
                CellState cell = null;
                // Linear search by row and column. Only the first cell with those coordinates is
                // reused.
                for (int j = 0; j < model.cells.size(); j++) {
                    if (model.cells.get(j).rowIndex == textInfo.row && model.cells.get(j).colIndex == textInfo.column) {
                        cell = model.cells.get(j);
                        break;
                    }
                }
                if (cell == null) {
                    cell = new CellState();
                    cell.colIndex = textInfo.column;
                    cell.rowIndex = textInfo.row;
                    model.cells.add(cell);
                }

                // Content is stored even when empty, but the formatting below is applied only to
                // non-empty text.
                cell.content = textInfo.cellText.text;

                if (!StringUtil.isEmpty(cell.content)) {
                    String content = cell.content;
                    content = content.replaceAll("<br/>", "\r\n");
                    cell.content = content;
                    cell.textSizeIndex = getFontSizeIndexByFontName(textInfo.cellText.fontSize);
                    cell.degree = tableElement.location.rotateAngle;
                    cell.isBold = textInfo.cellText.bold;
                    cell.isItalic = textInfo.cellText.italic;
                    cell.isLineThrough = textInfo.cellText.strikethrough;
                    cell.isUnderLine = textInfo.cellText.underline;
                    switch (textInfo.cellText.aligment) {
                        case 1:
                            cell.textAlign = 0;
                            break;
                        case 3:
                            cell.textAlign = 1;
                            break;
                        default:
                            cell.textAlign = 2;
                            break;
                    }
                    cell.letterSpacing = DimenUtil.dot2mm(textInfo.cellText.kerning);
                    // cell is reassigned above, so the lambda needs this effectively final copy.
                    CellState finalCell = cell;
                    AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao()
                            .getTypeFaceId(textInfo.cellText.fontName)
                            .subscribe(typefaceId -> finalCell.typefaceId = typefaceId,
                                    throwable -> throwable.printStackTrace());
                    // Same spacing rule as parseMultiText: exactly 1, 1.2 or 1.5 become
                    // multipliers with add -1, and anything else is additive.
                    if (textInfo.cellText.lineSpace == 1 || textInfo.cellText.lineSpace == 1.2f || textInfo.cellText.lineSpace == 1.5f) {
                        cell.lineSpacingAdd = -1;
                        cell.lineSpacingMult = textInfo.cellText.lineSpace;
                    } else {
                        cell.lineSpacingAdd = textInfo.cellText.lineSpace;
                    }
                    if (textInfo.cellText.autoAddCount != 0) {
                        //自动累加
                        cell.dataType = 2;
                        cell.progress = textInfo.cellText.autoAddCount;
                    } else if (textInfo.cellText.excelColumn != -1 && hasExcel) {
                        //表格数据
                        cell.dataType = 3;
                        cell.excelColIndex = textInfo.cellText.excelColumn;
                    }
                }
            }
        }
        return model;
    }

    /**
     * 解析图片
     */
    private ImageState parseImage(StandardTemplate.Element element) {
        ImageState model = new ImageState();
        StandardTemplate.PhotoElement photo = (StandardTemplate.PhotoElement) element;
        // Photos with no data return null and are dropped by parseView.
        if (TextUtils.isEmpty(photo.photoInfo.base64String)) {
            return null;
        }
        // path receives the base64 string itself, not a file location.
        model.path = photo.photoInfo.base64String;
        model.isTile = photo.photoInfo.tile;
        model.colorMode = photo.photoInfo.colorModel;
        return model;
    }

    /**
     * 解析时间戳
     */
    private TimeState parseTime(StandardTemplate.Element element) {
        TimeState model = new TimeState();
        StandardTemplate.TimeStampElement time = (StandardTemplate.TimeStampElement) element;
        Long timestamp = time.timeStampInfo.timestamp;
        if (null != timestamp) {
            Calendar calendar = Calendar.getInstance();
            // The timestamp is in seconds and setTimeInMillis expects milliseconds. The result is
            // read in the default time zone, and Calendar.MONTH is zero-based, so dateArr[1] runs
            // from 0 to 11. A null timestamp leaves both arrays untouched.
            calendar.setTimeInMillis(timestamp * 1000);
            model.dateArr = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)};
            model.timeArr = new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
        }

        model.dateOffset = time.timeStampInfo.dateOffset;

        String dateFormat = time.timeStampInfo.dateFormat;
        // Reset to 0 before matching, so an empty or unmatched date format selects the first entry
        // of format_date.
        model.dateFormatIndex = 0;
        if (!StringUtil.isEmpty(dateFormat)) {
            String[] dateFormatArray = LibraryKit.getContext().getResources().getStringArray(R.array.format_date);
            for (int i = 0; i < dateFormatArray.length; i++) {
                if (dateFormatArray[i].equals(dateFormat.trim())) {
                    model.dateFormatIndex = i;
                    break;
                }
            }
        }

        model.autoUpdateTime = time.timeStampInfo.autoUpdateTime;

        String timeFormat = time.timeStampInfo.timeFormat;
        if (!StringUtil.isEmpty(timeFormat)) {
            // Unlike the date index, this reset happens only for a non-empty format, so an empty
            // timeFormat keeps TimeState's own default.
            model.timeFormatIndex = 0;
            String[] timeFormatArray = LibraryKit.getContext().getResources().getStringArray(R.array.format_time);
            for (int i = 0; i < timeFormatArray.length; i++) {
                if (timeFormatArray[i].equals(timeFormat.trim())) {
                    model.timeFormatIndex = i;
                    break;
                }
            }
        }
        // Overwriting the parsed text with "1" keeps parseText from returning early. That way
        // font, size, style and alignment are always copied, and the content becomes "1".
        time.textInfo.text = "1";

        parseTimeMultiText(element, model);

        return model;
    }

    /**
     * 解析文本
     */
    private void parseTimeMultiText(StandardTemplate.Element element, MultTextState textModel) {
        // Same as parseMultiText but without the auto-increment or Excel data binding. The
        // TimeStampElement cast matches the deserializer's choice for "timeStamp".
        StandardTemplate.TimeStampElement txt = (StandardTemplate.TimeStampElement) element;
        parseText(txt.textInfo, txt.location.rotateAngle, textModel);
        textModel.letterSpacing = DimenUtil.dot2mm(txt.textInfo.kerning);
        if (txt.textInfo.lineSpace == 1 || txt.textInfo.lineSpace == 1.2f || txt.textInfo.lineSpace == 1.5f) {
            textModel.lineSpacingAdd = -1;
            textModel.lineSpacingMult = txt.textInfo.lineSpace;
        } else {
            textModel.lineSpacingAdd = txt.textInfo.lineSpace;
        }
    }


    /**
     * Inverse of getFontSizeIndexByFontName for indexes 0 to 15. Any other index returns "五号", the
     * name for index 5.
     */
    public static String getFontSizeNameByIndex(int index) {
        String fontName = "五号";
        switch (index) {
            case 15:
                fontName = "初号";
                break;
            case 14:
                fontName = "小初";
                break;
            case 13:
                fontName = "一号";
                break;
            case 12:
                fontName = "小一";
                break;
            case 11:
                fontName = "二号";
                break;
            case 10:
                fontName = "小二";
                break;
            case 9:
                fontName = "三号";
                break;
            case 8:
                fontName = "小三";
                break;
            case 7:
                fontName = "四号";
                break;
            case 6:
                fontName = "小四";
                break;
            case 5:
                fontName = "五号";
                break;
            case 4:
                fontName = "小五";
                break;
            case 3:
                fontName = "六号";
                break;
            case 2:
                fontName = "小六";
                break;
            case 1:
                fontName = "七号";
                break;
            case 0:
                fontName = "八号";
                break;
        }
        return fontName;
    }
}
