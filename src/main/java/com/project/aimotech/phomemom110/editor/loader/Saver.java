/*
 * Saves the label currently open in the editor as a template, in two formats. save() serializes
 * the label properties and the raw State of each child DragView, writes it to a local file with a
 * composited preview, and records a local database row. saveV2() converts each child into a
 * StandardTemplate element, uploads the background, Excel data and preview through ResourceApi,
 * writes the JSON locally, and then either records a print history entry or saves a user template
 * on the server. Both run their work inside Observable.create on the io scheduler and report back
 * through SaveListener from that worker thread. The private get*Info helpers map editor state
 * codes onto the StandardTemplate field values used by saveV2.
 */
package com.project.aimotech.phomemom110.editor.loader;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.UploadResult;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.editor.custom.QiScrollView;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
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
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.loader.interpreter.UnifiedInterpreter;
import com.project.aimotech.phomemom110.editor.loader.local.StandardTemplate;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 保存模板
 */
public class Saver {

    /**
     * saveV2 compares its saveType argument with SAVE_TYPE_USER and SAVE_TYPE_COMMON_TEMPLATE to
     * decide whether userId is sent as the user template id or as the common template id.
     */
    public static final int SAVE_TYPE_USER = 0x111;
    public static final int SAVE_TYPE_COMMON_TEMPLATE = 0x112;
    
    /**
     * Runs on the io scheduler. The listener is optional. With no listener the local row gets
     * tag 3, otherwise 0.
     */
    public void save(long labelId, LabelProperty label, EditorLayout layout, SaveListener listener) {
        // The emitter never emits an item or completes, so the empty onNext consumer is never
        // reached; any exception thrown inside this block reaches the error consumer below, which
        // reports saveError when a listener is present.
        Observable.create(emitter -> {
            // 保存标签属性
            Templet templet = new Templet();
            // labelId becomes the file key for FileManager and the primary id of the database row,
            // so saving the same id again reuses those slots.
            templet.id = labelId;
            templet.name = label.name;
            templet.width = label.width;
            templet.height = label.height;
            templet.paperType = label.paperType;
            templet.degree = label.direction;
            // The Excel name is kept on the Templet so that a reload can find the data file by
            // name.
            templet.excelName = layout.getExcelName();

            // 保存控件属性
            List<State> states = new ArrayList<>();
            // Children are read in layout order, and the list keeps that order, which is also the
            // drawing order in the layout.
            for (int i = 0; i < layout.getChildCount(); i++) {
                State state = ((DragView) layout.getChildAt(i)).getState();
                states.add(state);
            }
            templet.states = states;

            // The layout is cleared before BitmapUtil.getBitmapP captures it, so anything clear()
            // removes is left out of the stored preview.
            layout.clear(); //清除画布点阵

            //保存截图
            Bitmap bgBitmap = null;
            int tag = 0;
            // The local tag depends only on whether a listener was passed; saveTemplet stores it
            // in the TempletDo row unchanged.
            if (listener == null) {
                tag = TempletDo.TAG_HISTORY;
            }

            // The background path is kept on the parent QiScrollView, so the layout must be
            // attached to one or this cast fails and the error consumer reports saveError.
            QiScrollView qiScrollView = (QiScrollView) layout.getParent();
            Bitmap bitmap = BitmapUtil.getBitmapP(layout);
            // A non-empty background path is decoded at the snapshot width, and the file is copied
            // under this template's id so the template keeps its own background file.
            if (!StringUtil.isEmpty(qiScrollView.getBackgroundPath())) {
                bgBitmap = BitmapUtil.loadBitmap(qiScrollView.getBackgroundPath(), bitmap.getWidth());
                File templetBgFile = FileManager.getTempletBgFile(templet.id);
                // The copy is skipped when the background already is this template's file, which
                // avoids copying a file onto itself.
                if (!templetBgFile.getAbsolutePath().equals(qiScrollView.getBackgroundPath())) {
                    FileUtil.copyFile(qiScrollView.getBackgroundPath(), templetBgFile.getAbsolutePath());
                }
            } else {
                // Without a background a blank transparent bitmap of the snapshot size is drawn,
                // so only the white fill shows beneath the view.
                bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            // The preview is built in three layers of equal size: white fill, then background,
            // then the view snapshot, each stretched to rect.
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            resultBitmap.eraseColor(Color.WHITE);

            Canvas canvas = new Canvas(resultBitmap);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            if (bgBitmap != null)
                canvas.drawBitmap(bgBitmap, null, rect, paint); //绘制背景图

            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, rect, paint); //绘制中间的view

            // saveTemplet writes the JSON and bitmap and inserts the row only when the file write
            // succeeds; its boolean picks which listener callback runs.
            boolean result = saveTemplet(templet, resultBitmap, tag);

            if (result) {
                if (listener != null)
                    listener.saveComplete();
            } else {
                if (listener != null)
                    listener.saveError();
            }

        }).subscribeOn(Schedulers.io()).subscribe(o -> {
        }, e -> {
            // Errors thrown anywhere in the save block arrive here; with no listener they are
            // dropped silently.
            if (listener != null)
                listener.saveError();
        });
    }

    /**
     * The length argument is passed only to saveUserPrintHistory, which is used when listener is
     * null; saveType and userId decide which server template id is filled.
     */
    public void saveV2(long labelId, int saveType, long userId, LabelProperty label, EditorLayout layout, SaveListener listener, int length) {
        Observable.create(emitter -> {
            StandardTemplate template = new StandardTemplate();
            // The API calls below are the synchronous or callback forms and run on the io thread
            // that executes this block, so each upload finishes before the next step reads its
            // result.
            ResourceApi api = new ResourceApi();
            // 设置新版本标志
            template.id = labelId;
            // newVersion marks the JSON as the StandardTemplate format rather than the Templet
            // format written by save().
            template.newVersion = true;

            // 保存标签属性
            template.labelName = label.name;
            template.labelWidth = label.width;
            template.labelHeight = label.height;
            template.paperType = label.paperType;
            template.printDirection = label.direction;

            // 上传背景
            if (!TextUtils.isEmpty(label.path)) {
                // A path containing the external storage prefix is treated as a local file and
                // uploaded; any other non-empty path is assumed to be a URL already and is stored
                // as is. If the upload returns null, backgroundImageUrl stays unset.
                if (label.path.contains("/storage/emulated/")){
                    UploadResult uploadResult = api.uploadTemplateFileSync(label.path, null, null);
                    if (uploadResult != null)
                        template.backgroundImageUrl = uploadResult.getBgImageUrl();
                } else {
                    template.backgroundImageUrl = label.path;
                }
            }

            // 上传Excel
            if (!StringUtil.isEmpty(layout.getExcelName())) {
                // Only the Excel file path is sent, as the third argument; excelData is set only
                // when the upload returns a result, so a failed upload saves the template without
                // Excel data.
                UploadResult uploadResult = api.uploadTemplateFileSync(null, null, FileManager.getExcelFile(layout.getExcelName()).getPath());
                if (uploadResult != null) {
                    StandardTemplate.ExcelData excelData = new StandardTemplate.ExcelData();
                    excelData.excelId = uploadResult.getExcelId();
                    excelData.excelUrl = uploadResult.getExcelUrl();
                    template.excelData = excelData;
                }
            }

            // 保存控件属性
            List<StandardTemplate.Element> controlInfos = new ArrayList<>();
            // Each child yields at most one element; types not handled by the switch, and time
            // controls without a date, leave newElement null and are skipped.
            for (int i = 0; i < layout.getChildCount(); i++) {
                DragView dragView = (DragView) layout.getChildAt(i);
                State state = dragView.getState();

                // 设置位置
                StandardTemplate.Location location = new StandardTemplate.Location();
                location.x = state.x;
                location.y = state.y;
                location.height = state.height;
                location.width = state.width;
                // The location copies the state's position, size and rotation as they are, with no
                // unit conversion, unlike line widths and kerning, which go through mm2dot.
                location.rotateAngle = state.degree;

                // 转换控件
                StandardTemplate.Element newElement = null;
                // Each case casts the state to the class matching the view's TYPE, so a view whose
                // getType and getState disagree throws ClassCastException and ends in saveError.
                switch (dragView.getType()) {
                    case DragTextView.TYPE:
                        MultTextState multTextState = (MultTextState) state;
                        StandardTemplate.TextElement textElement = new StandardTemplate.TextElement();
                        textElement.textInfo = getMultTextInfo(multTextState);
                        newElement = textElement;
                        break;
                    case DragBarcode.TYPE:
                        BarcodeState barcodeState = (BarcodeState) state;
                        StandardTemplate.BarCodeElement barCodeElement = new StandardTemplate.BarCodeElement();
                        barCodeElement.barCodeInfo = getBarcodeInfo(barcodeState);
                        barCodeElement.textInfo = getTextInfo(barcodeState);
                        newElement = barCodeElement;
                        break;
                    case DragQrcode.TYPE:
                        QrcodeState qrcodeState = (QrcodeState) state;
                        StandardTemplate.QRCodeElement qrCodeElement = new StandardTemplate.QRCodeElement();
                        qrCodeElement.QRCodeInfo = getQRCodeInfo(qrcodeState);
                        newElement = qrCodeElement;
                        break;
                    case DragIcon.TYPE:
                        IconState iconState = (IconState) state;
                        StandardTemplate.FacialElement facialElement = new StandardTemplate.FacialElement();
                        facialElement.facialInfo = getFacialInfo(iconState);
                        newElement = facialElement;
                        break;
                    case DragGridLayout.TYPE:
                        GridState gridState = (GridState) state;
                        StandardTemplate.TableElement grid = new StandardTemplate.TableElement();
                        StandardTemplate.TableInfo tableInfo = new StandardTemplate.TableInfo();
                        // Line width is converted from millimetres to printer dots and truncated
                        // toward zero by the int cast.
                        tableInfo.lineWidth = (int) DimenUtil.mm2dot(gridState.lineWidth);
                        tableInfo.textInfos = new ArrayList<>();
                        tableInfo.merges = new ArrayList<>();
                        // 列宽
                        tableInfo.columnWidth = new int[gridState.colWidths.size()];
                        // Column widths and row heights are rounded to the nearest int, for
                        // example 12.5 becomes 13 and 12.4 becomes 12.
                        for (int j = 0; j < gridState.colWidths.size(); j++)
                            tableInfo.columnWidth[j] = Math.round(gridState.colWidths.get(j));
                        // 行高
                        tableInfo.rowHeight = new int[gridState.rowHeights.size()];
                        for (int j = 0; j < gridState.rowHeights.size(); j++)
                            tableInfo.rowHeight[j] = Math.round(gridState.rowHeights.get(j));

                        // 保存每个单元格信息
                        for (int j = 0; j < gridState.cells.size(); j++) {
                            // A cell whose rowOffset or colOffset is positive is stored as a merge
                            // of [rowIndex, colIndex, rowCount, colCount], where the counts are
                            // the offsets plus one; a cell at row 1, column 2 with rowOffset 1 and
                            // colOffset 0 gives [1, 2, 2, 1], a two-row span in one column. Merges
                            // are recorded even for empty cells.
                            CellState cellState = gridState.cells.get(j);
                            StandardTemplate.TableTextInfo tableTextInfo = new StandardTemplate.TableTextInfo();
                            tableTextInfo.cellText = new StandardTemplate.TextInfo();

                            // 保存单元格合并信息
                            if (cellState.rowOffset > 0 || cellState.colOffset > 0)
                                tableInfo.merges.add(new int[]{cellState.rowIndex, cellState.colIndex, cellState.rowOffset + 1, cellState.colOffset + 1});

                            // 只保存有文字的单元格
                            String text = cellState.content;
                            // Empty cells are not written to textInfos, so a reader has to treat
                            // any row and column without an entry as blank.
                            if (!StringUtil.isEmpty(text)) {
                                tableTextInfo.cellText.text = text;
                                tableTextInfo.column = cellState.colIndex;
                                tableTextInfo.row = cellState.rowIndex;
                                tableTextInfo.cellText.fontSize = UnifiedInterpreter.getFontSizeNameByIndex(cellState.textSizeIndex);
                                tableTextInfo.cellText.bold = cellState.isBold;
                                tableTextInfo.cellText.italic = cellState.isItalic;
                                tableTextInfo.cellText.strikethrough = cellState.isLineThrough;
                                tableTextInfo.cellText.underline = cellState.isUnderLine;
                                tableTextInfo.cellText.fontID = String.valueOf(cellState.typefaceId);
                                // fontName is assigned inside the subscriber, so it is filled only
                                // if the typeface query emits before the template is serialized;
                                // fontID is always set from the typeface id.
                                AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao().getName(cellState.typefaceId).subscribe(s -> tableTextInfo.cellText.fontName = s, Throwable::printStackTrace); //根据ID查字体

                                // 行间距
                                if (cellState.lineSpacingAdd > 0)
                                    tableTextInfo.cellText.lineSpace = cellState.lineSpacingAdd;
                                else
                                    tableTextInfo.cellText.lineSpace = cellState.lineSpacingMult;

                                // 自动递增
                                if (cellState.dataType == 2) {
                                    // For dataType 2 the content is stored as the starting number
                                    // and progress is truncated to an int step, so a progress of
                                    // 1.0 gives an autoAddCount of 1.
                                    tableTextInfo.cellText.number = cellState.content;
                                    tableTextInfo.cellText.autoAddCount = (int) cellState.progress;
                                } else if (cellState.dataType == 3) {
                                    // For dataType 3 only the Excel column index is stored, and
                                    // the cell text is kept as it appears in the editor.
                                    tableTextInfo.cellText.excelColumn = cellState.excelColIndex;
                                }

                                // 对齐
                                switch (cellState.textAlign) {
                                    // Editor alignment 0 maps to 1 and 1 maps to 3; every other
                                    // value, including negative ones, maps to 2. The same table is
                                    // used in getTextInfo.
                                    case 0:
                                        tableTextInfo.cellText.aligment = 1;
                                        break;
                                    case 1:
                                        tableTextInfo.cellText.aligment = 3;
                                        break;
                                    default:
                                        tableTextInfo.cellText.aligment = 2;
                                        break;
                                }

                                // 字间距
                                tableTextInfo.cellText.kerning = DimenUtil.mm2dot(cellState.letterSpacing);

                                // A cell reaches textInfos only after every text field is filled,
                                // so each entry carries its row, column and style together.
                                tableInfo.textInfos.add(tableTextInfo);
                            }
                        }

                        grid.tableInfo = tableInfo;
                        newElement = grid;
                        break;
                    case DragImageView.TYPE:
                        ImageState imageState = (ImageState) state;
                        StandardTemplate.PhotoElement photoElement = new StandardTemplate.PhotoElement();
                        StandardTemplate.PhotoInfo photoInfo = new StandardTemplate.PhotoInfo();

                        // 传入的可能是本地路径也可能是url,如果是本地路径则要编码图片
                        if (imageState.path.contains("/storage/emulated/")){
                            // The first decode with inJustDecodeBounds reads only the image size,
                            // so the sample size can be chosen before the full bitmap is loaded.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imageState.path, options);
                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            // The empty string is kept when the bounds decode reports a zero width
                            // or height, for example for a missing or unreadable file.
                            photoInfo.base64String = "";
                            if (imageWidth != 0 && imageHeight != 0) {
                                // The target is 384 pixels wide with the height scaled to match,
                                // computed in integer arithmetic: a 1920x1080 image asks for 384
                                // by 1080*384/1920 = 216.
                                options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 384, imageHeight * 384 / imageWidth);
                                options.inJustDecodeBounds = false;
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                Bitmap realBitmap = BitmapFactory.decodeFile(imageState.path, options);
                                // The angle read from the file is applied before encoding, so the
                                // Base64 image has the same orientation as the original.
                                int rotateAngle = BitmapUtil.readPictureDegree(imageState.path);
                                Bitmap rotateBitmap = BitmapUtil.rotateBitmap(realBitmap, rotateAngle);
                                photoInfo.base64String = BitmapUtil.bitmapToBase64(rotateBitmap);
                            }
                        } else {
                            // For a non-local path the path string itself is stored in the
                            // base64String field.
                            photoInfo.base64String = imageState.path;
                        }

                        // Tiling and colour mode are copied for both local and remote images.
                        photoInfo.tile = imageState.isTile;
                        photoInfo.colorModel = imageState.colorMode;
                        photoElement.photoInfo = photoInfo;
                        newElement = photoElement;
                        break;
                    case DragLine.TYPE:
                        LineState lineState = (LineState) state;
                        StandardTemplate.LineElement lineElement = new StandardTemplate.LineElement();
                        lineElement.lineInfo = getLineInfo(lineState);
                        newElement = lineElement;
                        break;
                    case DragFigure.TYPE:
                        FigureState figureState = (FigureState) state;
                        StandardTemplate.ShapeElement shapeElement = new StandardTemplate.ShapeElement();
                        shapeElement.shapeInfo = getShapeInfo(figureState);
                        newElement = shapeElement;
                        break;
                    case DragTime.TYPE:
                        TimeState timeState = (TimeState) state;
                        StandardTemplate.TimeStampElement timeStampElement = new StandardTemplate.TimeStampElement();
                        timeStampElement.timeStampInfo = new StandardTemplate.TimeStampInfo();
                        timeStampElement.textInfo = getMultTextInfo(timeState);
                        // TimeState is passed to getMultTextInfo, so a time stamp element carries
                        // the same text styling, spacing and data-type fields as a text element.
                        timeStampElement.timeStampInfo.dateOffset = timeState.dateOffset;

                        // The calendar starts at the current instant; set() replaces the date, and
                        // the time only when timeArr is present, so with no timeArr the time of
                        // day comes from the moment of saving.
                        Calendar calendar = Calendar.getInstance();
                        // 没有日期的时间控件不保存
                        if (timeState.dateArr != null) {
                            // Format strings are taken from the string-array resources at the
                            // stored indices; an index outside an array throws and ends in
                            // saveError.
                            Resources resources = LibraryKit.getContext().getResources();
                            if (timeState.timeArr != null) {
                                // The date and time array values are passed to Calendar.set in the
                                // order the state stores them, without any adjustment.
                                calendar.set(timeState.dateArr[0], timeState.dateArr[1], timeState.dateArr[2], timeState.timeArr[0], timeState.timeArr[1], timeState.timeArr[2]);
                                timeStampElement.timeStampInfo.timeFormat = resources.getStringArray(R.array.format_time)[timeState.timeFormatIndex];
                            } else {
                                calendar.set(timeState.dateArr[0], timeState.dateArr[1], timeState.dateArr[2]);
                            }
                            timeStampElement.timeStampInfo.dateFormat = resources.getStringArray(R.array.format_date)[timeState.dateFormatIndex];
                            // The timestamp is stored in whole seconds through getSecondTimestamp,
                            // so milliseconds are dropped.
                            timeStampElement.timeStampInfo.timestamp = getSecondTimestamp(calendar.getTime());
                            timeStampElement.timeStampInfo.autoUpdateTime = timeState.autoUpdateTime;
                            newElement = timeStampElement;
                        }
                        // A time control with a null dateArr leaves newElement null and is left
                        // out of controlInfos.
                        break;
                }

                // 新增
                if (newElement != null) {
                    // The location is attached only after the switch so that each element type
                    // shares the same placement step.
                    newElement.location = location;
                    controlInfos.add(newElement);
                }
            }

            // The element list is attached before the preview is made because the JSON is
            // serialized only after the preview upload succeeds.
            template.controlInfos = controlInfos;

            // Clearing before the capture keeps the cleared content out of the preview, as in
            // save().
            layout.clear(); //清除画布点阵

            //保存截图
            Bitmap bgBitmap = null;
            // In saveV2 tag is 3 without a listener and 368 with one. It is stored in the
            // local row and picks the upload branch below.
            int tag;
            // The tag is stored in the local row and also selects the server call below, print
            // history or user template.
            if (listener == null) {
                tag = TempletDo.TAG_HISTORY;
            } else {
                tag = TempletDo.TAG_SAVED_UPLOADED;
            }

            // The layout must sit inside a QiScrollView, which holds the background path used for
            // the preview.
            QiScrollView qiScrollView = (QiScrollView) layout.getParent();
            Bitmap bitmap = BitmapUtil.getBitmapP(layout);
            // templetBgFile starts as the shared temporary file and is replaced by the per-label
            // file only when the background is downloaded; whichever file it names is deleted
            // after drawing.
            File templetBgFile = FileManager.getTempBgFile();
            if (!StringUtil.isEmpty(qiScrollView.getBackgroundPath())) {
                // 如果是url则先下载
                if (qiScrollView.getBackgroundPath().contains("http")) {
                    // A path containing "http" is downloaded synchronously into the per-label
                    // background file and decoded from there at the snapshot width.
                    templetBgFile = FileManager.getTempletBgFile(labelId);
                    GlideUtil.downloadSync(qiScrollView.getBackgroundPath(), templetBgFile);
                    // Since templetBgFile now names this downloaded file, the delete after drawing
                    // removes it again once the preview is made.
                    bgBitmap = BitmapUtil.loadBitmap(templetBgFile.getPath(), bitmap.getWidth());
                } else {
                    // 如果是本地路径，则直接加载使用
                    bgBitmap = BitmapUtil.loadBitmap(qiScrollView.getBackgroundPath(), bitmap.getWidth());
                    // A local background is copied into the per-label file unless it already is
                    // that file; templetBgFile still names the temporary file here, so the copy
                    // survives the later delete.
                    File localBgFile = FileManager.getTempletBgFile(labelId);
                    if (!localBgFile.getAbsolutePath().equals(qiScrollView.getBackgroundPath())) {
                        FileUtil.copyFile(qiScrollView.getBackgroundPath(), localBgFile.getAbsolutePath());
                    }
                }
            } else {
                // With no background a blank bitmap is created, so bgBitmap is non-null and the
                // temporary file is deleted in this case too.
                bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            // 合并生成预览图
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The white fill gives the preview an opaque base wherever the background and the view
            // are transparent.
            resultBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(resultBitmap);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            if (bgBitmap != null) {
                canvas.drawBitmap(bgBitmap, null, rect, paint); //绘制背景图
                // The delete runs whenever bgBitmap is non-null, which is every case reached here,
                // because each branch above assigns a bitmap or throws.
                templetBgFile.delete();
            }
            
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, rect, paint); //绘制中间的view

            // 保存控件信息
            UploadResult previewImgUploadResult = api.uploadTemplateFileSync(null, FileManager.getPreviewImgFile(template.id, resultBitmap).getPath(), null);
            // The preview image is passed as the second upload argument; a null result skips the
            // JSON save and all server template calls and reports saveError.
            if (previewImgUploadResult != null) {
                template.previewImageUrl = previewImgUploadResult.getsImageUrl();
                template.previewImageId = previewImgUploadResult.getsImageId();

                // Serialization happens after the preview URL and id are set, so both are part of
                // the JSON.
                String json = new Gson().toJson(template);
                //保存json文件
                File file = FileManager.writeJsonToFile(template.id, json);
                // 最后保存模板信息和历史记录
                long userTemplateId = saveType == SAVE_TYPE_USER ? userId : 0;
                // userId goes into exactly one of the two ids, picked by saveType, and the other
                // is 0; with SAVE_TYPE_USER and userId 42 the user template id is 42 and the
                // common template id is 0. Any other saveType sends 0 for both.
                long commonTemplateId = saveType == SAVE_TYPE_COMMON_TEMPLATE ? userId : 0;
                // tag is 3 only when no listener was passed. That case records a print
                // history entry instead of saving a user template.
                if (tag == TempletDo.TAG_HISTORY) {
                    // The history upload result is not used, because the callbacks are empty, and
                    // the local row is inserted right away under the label id without waiting for
                    // the server.
                    api.saveUserPrintHistory(file.getPath(), commonTemplateId, length, new ApiCallback<com.project.aimotech.basiclib.http.api.resource.dto.Templet>() {
                        @Override
                        public void onSuccess(com.project.aimotech.basiclib.http.api.resource.dto.Templet o) {
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable e) {

                        }
                    });
                    saveStandardTemplet(template, tag);
                } else {
                    // Because the tag is history whenever the listener is null, the listener in
                    // this branch is non-null, and the callbacks call it without a null check.
                    api.saveUserTemplate(file.getPath(), commonTemplateId, userTemplateId, new ApiCallback<com.project.aimotech.basiclib.http.api.resource.dto.Templet>() {
                        @Override
                        public void onSuccess(com.project.aimotech.basiclib.http.api.resource.dto.Templet o) {
                            // On success the JSON file is renamed to the server's user template id
                            // and the template id is replaced, so the local row inserted next is
                            // keyed by the server id instead of labelId.
                            file.renameTo(FileManager.getTemplateFile(o.userTemplateId));
                            template.id = o.userTemplateId;

                            saveStandardTemplet(template, tag);
                            listener.saveComplete();
                        }

                        @Override
                        public void onFailed(int code) {
                            // Failure and exception both report saveError, and the JSON file is
                            // left under its label id name.
                            listener.saveError();
                        }

                        @Override
                        public void onException(Throwable e) {
                            listener.saveError();
                        }
                    });
                }
            } else {
                // The listener is null when the tag is history, hence the check here and not in
                // the user template callbacks.
                if (listener != null)
                    listener.saveError();
            }
        }).subscribeOn(Schedulers.io()).subscribe(o -> {
        }, e -> {
            // Exceptions from any synchronous step, such as a cast, a decode or a resource lookup,
            // end here.
            if (listener != null)
                listener.saveError();
        });
    }

    /**
     * Builds the shared text fields through getTextInfo, then adds the fields that only multi-line
     * text and time controls have.
     */
    private StandardTemplate.TextInfo getMultTextInfo(MultTextState multTextState) {
        StandardTemplate.TextInfo textInfo = getTextInfo(multTextState);

        // Letter spacing is converted from millimetres to dots and truncated to an int; the table
        // cell path stores the same conversion without the cast.
        textInfo.kerning = (int) DimenUtil.mm2dot(multTextState.letterSpacing);
        // A positive additive spacing wins; otherwise the multiplier is stored in the same
        // lineSpace field, so readers cannot tell which of the two it holds.
        if (multTextState.lineSpacingAdd > 0)
            textInfo.lineSpace = multTextState.lineSpacingAdd;
        else
            textInfo.lineSpace = multTextState.lineSpacingMult;

        // dataType 2 stores the content as a start number with an int step, and dataType 3 stores
        // an Excel column; any other value leaves both unset.
        if (multTextState.dataType == 2) {
            textInfo.number = multTextState.content;
            textInfo.autoAddCount = (int) multTextState.progress;
        } else if (multTextState.dataType == 3) {
            textInfo.excelColumn = multTextState.excelColIndex;
        }
        return textInfo;
    }

    /**
     * Reapplies the locale from LocaleUtil to the application resources so that strings read right
     * after, such as the default text, come out in that locale.
     */
    private void updateLocale() {
        Resources resources = LibraryKit.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // API level N and later use setLocale; older levels assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(LocaleUtil.getLocale());
        } else {
            configuration.locale = LocaleUtil.getLocale();
        }
        // updateConfiguration changes the shared application Resources, so the locale change
        // affects every later lookup through them.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * 获取文本新版的保存json
     * @param textState
     * @return
     */
    private StandardTemplate.TextInfo getTextInfo(TextState textState) {
        // Used for plain text, multi-line text, time stamps and the text under a barcode, so
        // changes here affect every one of these elements.
        StandardTemplate.TextInfo textInfo = new StandardTemplate.TextInfo();
        // The locale is refreshed on every call, before the default text string is read.
        updateLocale();

        // Empty or null content is replaced by the localized default text, so a text element is
        // never saved with an empty text.
        if (TextUtils.isEmpty(textState.content))
            textInfo.text = LibraryKit.getContext().getResources().getString(R.string.text_default);
        else
            textInfo.text = textState.content;

        // fontID is set right away; fontName is set only when the typeface query emits, the same
        // pattern as in table cells.
        textInfo.fontID = String.valueOf(textState.typefaceId);
        AppDatabase.getInstance(LibraryKit.getContext()).typefaceDao().getName(textState.typefaceId).subscribe(s -> textInfo.fontName = s, Throwable::printStackTrace); // 根据ID查字体

        // The size is stored as the name that UnifiedInterpreter returns for the index, not as the
        // index itself.
        textInfo.fontSize = UnifiedInterpreter.getFontSizeNameByIndex(textState.textSizeIndex);

        // Same alignment table as the table cells: 0 to 1, 1 to 3, and everything else to 2.
        switch (textState.textAlign) {
            case 0:
                textInfo.aligment = 1;
                break;
            case 1:
                textInfo.aligment = 3;
                break;
            default:
                textInfo.aligment = 2;
                break;
        }

        textInfo.bold = textState.isBold;
        textInfo.italic = textState.isItalic;
        textInfo.strikethrough = textState.isLineThrough;
        textInfo.underline = textState.isUnderLine;
        return textInfo;
    }

    /**
     * 获取图标新版本的保存json
     * @param iconState
     * @return
     */
    private StandardTemplate.FacialInfo getFacialInfo(IconState iconState) {
        // For a local icon the id is the file name up to its first dot, so
        // "/storage/emulated/0/icons/star.png" gives "star"; any other path is stored whole as the
        // icon id.
        StandardTemplate.FacialInfo facialInfo = new StandardTemplate.FacialInfo();
        if (iconState.path.contains("/storage/emulated/")){
            File file = new File(iconState.path);
            String name = file.getName();
            facialInfo.iconID = name.substring(0, name.indexOf("."));
        } else {
            facialInfo.iconID = iconState.path;
        }

        return facialInfo;
    }

    /**
     * 获取条码新版本的保存json
     * @param barcodeState
     * @return
     */
    private StandardTemplate.BarCodeInfo getBarcodeInfo(BarcodeState barcodeState) {
        StandardTemplate.BarCodeInfo barCodeInfo = new StandardTemplate.BarCodeInfo();
        // Formats 1 to 5 map to named symbologies; every other value, including 0, stores an empty
        // type string.
        switch (barcodeState.barcodeFormat) {
            case 1:
                barCodeInfo.barcodeType = "CODE39";
                break;
            case 2:
                barCodeInfo.barcodeType = "CODABAR";
                break;
            case 3:
                barCodeInfo.barcodeType = "EAN-8";
                break;
            case 4:
                barCodeInfo.barcodeType = "EAN-13";
                break;
            case 5:
                barCodeInfo.barcodeType = "UPC-A";
                break;
            default:
                barCodeInfo.barcodeType = "";
                break;
        }

        // Only positions 0, 1 and 2 are mapped; any other value leaves textPosition at the default
        // of a new BarCodeInfo.
        switch (barcodeState.textPosition) {
            case 0:
                barCodeInfo.textPosition = StandardTemplate.BarCodeInfo.NULL;
                break;
            case 1:
                barCodeInfo.textPosition = StandardTemplate.BarCodeInfo.ABOVE;
                break;
            case 2:
                barCodeInfo.textPosition = StandardTemplate.BarCodeInfo.BELOW;
                break;
        }

        return barCodeInfo;
    }

    /**
     * 获取线条新版本的保存json
     * @param lineState
     * @return
     */
    private StandardTemplate.LineInfo getLineInfo(LineState lineState) {
        StandardTemplate.LineInfo lineInfo = new StandardTemplate.LineInfo();
        // The editor's line style is shifted down by one, so style 1 is stored as type 0 and style
        // 2 as type 1.
        lineInfo.lineType = lineState.lineStyle - 1;
        // The dash width is copied without unit conversion.
        lineInfo.interval = lineState.dashWidth;
        return lineInfo;
    }

    /**
     * 获取二维码信息新版本的json样式
     * @param qrcodeState
     * @return
     */
    private StandardTemplate.QRCodeInfo getQRCodeInfo(QrcodeState qrcodeState) {
        StandardTemplate.QRCodeInfo qrCodeInfo = new StandardTemplate.QRCodeInfo();
        qrCodeInfo.text = qrcodeState.content;

        // Codes 1, 2 and 4 map to L, M and H; every other code, including 3, is stored as Q.
        switch (qrcodeState.errorCorrection) {
            case 1:
                qrCodeInfo.errorCorrectionLevel = "L";
                break;
            case 2:
                qrCodeInfo.errorCorrectionLevel = "M";
                break;
            case 4:
                qrCodeInfo.errorCorrectionLevel = "H";
                break;
            default:
                qrCodeInfo.errorCorrectionLevel = "Q";
                break;
        }

        return qrCodeInfo;
    }

    /**
     * 获取图形新版本的保存json
     * @param figureState
     * @return
     */
    private StandardTemplate.ShapeInfo getShapeInfo(FigureState figureState) {
        StandardTemplate.ShapeInfo shapeInfo = new StandardTemplate.ShapeInfo();
        // Figures 1 to 4 are mapped; any other value leaves shapeType at its default.
        switch (figureState.figure) {
            case 1:
                shapeInfo.shapeType = StandardTemplate.ShapeInfo.RECTANGLE;
                break;
            case 2:
                shapeInfo.shapeType = StandardTemplate.ShapeInfo.ROUND_RECTANGLE;
                break;
            case 3:
                shapeInfo.shapeType = StandardTemplate.ShapeInfo.OVAL;
                break;
            case 4:
                shapeInfo.shapeType = StandardTemplate.ShapeInfo.CIRCLE;
                break;
        }

        shapeInfo.fill = figureState.isTile;
        // Line width is stored in dots, converted from millimetres.
        shapeInfo.lineWidth = DimenUtil.mm2dot(figureState.lineWidth);
        return shapeInfo;
    }

    /**
     * Inserts the local TempletDo row for saveV2 using the preview URL and the template id current
     * at call time, with width, height and direction stored as strings. It runs as a separate io
     * Observable with no error handler, so the caller does not wait for it and gets no result.
     */
    final void saveStandardTemplet(StandardTemplate template, int tag) {
        Observable.create(emitter -> AppDatabase.getInstance(LibraryKit.getContext()).templetDao().insert(new TempletDo(template.id, template.labelName, null, template.previewImageUrl, String.valueOf(template.labelWidth), String.valueOf(template.labelHeight), String.valueOf(template.printDirection), tag, null, null))).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Saves the JSON and preview through FileManager under the template id, and inserts the
     * database row only if that write returned true; the row gets no preview URL and stores width,
     * height and degree as strings.
     */
    private boolean saveTemplet(Templet templet, Bitmap bitmap, int tag) {
        String json = new Gson().toJson(templet);
        boolean result = FileManager.saveTempletFile(templet.id, json, bitmap);

        if (result)
            AppDatabase.getInstance(LibraryKit.getContext()).templetDao().insert(new TempletDo(templet.id, templet.name, null, null, String.valueOf(templet.width), String.valueOf(templet.height), String.valueOf(templet.degree), tag, null, null));

        return result;
    }

    /**
     * Both callbacks are invoked on the background thread that runs the save, so an implementation
     * that touches views must move the work to the main thread itself.
     */
    public interface SaveListener {
        void saveComplete();

        void saveError();
    }

    /**
     * ms->s
     * 以秒为单位的时间戳
     */
    public static int getSecondTimestamp(Date date) {
        // A null date gives 0.
        if (null == date) {
            return 0;
        }
        // Seconds are taken by dropping the last three digits of the millisecond count as text:
        // 1700000000123 becomes "1700000000" and then 1700000000. Any count of 999 ms or less
        // gives 0, and a result above Integer.MAX_VALUE makes Integer.valueOf throw
        // NumberFormatException.
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }
}
