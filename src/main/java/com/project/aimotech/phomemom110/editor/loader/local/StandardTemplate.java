/*
 * Public-field data model for a label template: label size, paper, printing and Excel settings at
 * the top level, plus controlInfos, a list of elements. Each Element carries a Location and a
 * string type tag. Each subclass fixes that tag from TemplateType in an instance initializer and
 * adds the info blocks for its kind, so a reader can switch on type and cast to the matching
 * subclass. Apart from a few defaults and constants, there is no logic.
 */
package com.project.aimotech.phomemom110.editor.loader.local;

import java.util.List;

public class StandardTemplate {
    public long id;
    public int labelWidth;
    public int labelHeight;
    /**
     * Starts at 1 for every new instance, unlike FlatTemplate.version, which has no initializer
     * and so starts at 0.
     */
    public int version = 1;
    public int paperType;
    public boolean newVersion;
    public boolean labelDirection; // 标签打印方向
    public String labelName;
    public String previewImageUrl;  // 预览图url
    public long previewImageId;
    public String backgroundImageUrl;
    public long saveTimestamp; // 保存时间戳
    public ExcelData excelData;
    public CableInfo cableInfo;
    public int[] pageMargins;  // 边距
    public List<String> adaptDevices;
    public int dpi;
    public boolean thermalPrinter;
    public int printDirection;
    /**
     * Holds base Element references; the concrete subclass, and so which info block is present,
     * matches the type tag.
     */
    public List<Element> controlInfos;

    /**
     * Base for all element kinds: the shared position plus a type tag that each subclass sets to
     * one TemplateType constant.
     */
    public static class Element{
        public Location location;  // 位置信息
        public String type;
    }

    public static class TimeStampElement extends Element{
        {
            // The instance initializer runs on construction before any constructor body, so a new
            // TimeStampElement already has its tag; later code can still overwrite type.
            type = TemplateType.TYPE_TIMESTAMP;
        }
        public TimeStampInfo timeStampInfo;
        public TextInfo textInfo;
    }
    public static class ShapeElement extends Element{
        {
            type = TemplateType.TYPE_SHAPE;
        }
        public ShapeInfo shapeInfo;
    }

    public static class LineElement extends Element{
        {
            type = TemplateType.TYPE_LINE;
        }
        public LineInfo lineInfo;
    }

    public static class PhotoElement extends Element{
        {
            type = TemplateType.TYPE_PHOTO;
        }
        public PhotoInfo photoInfo;
    }

    public static class QRCodeElement extends Element{
        {
            type = TemplateType.TYPE_QRCODE;
        }
        /**
         * The field shares its name with the QRCodeInfo type, and inside this class a bare
         * QRCodeInfo in an expression means the field, so write StandardTemplate.QRCodeInfo to
         * reach the type's constants here.
         */
        public QRCodeInfo QRCodeInfo;
    }

    public static class BarCodeElement extends Element{
        {
            type = TemplateType.TYPE_BARCODE;
        }
        public BarCodeInfo barCodeInfo;
        public TextInfo textInfo;
    }

    public static class FacialElement extends Element{
        {
            type = TemplateType.TYPE_FACIAL;
        }
        public FacialInfo facialInfo;
    }

    public static class TextElement extends Element{
        {
            type = TemplateType.TYPE_TEXT;
        }
        public TextInfo textInfo;
    }

    public static class TableElement extends Element{
        {
            type = TemplateType.TYPE_TABLE;
        }
        public TableInfo tableInfo;
    }

    /**
     * A non-static inner class, but it holds only static constants, so the tags are read as
     * TemplateType.TYPE_TEXT without any instance.
     */
    public class TemplateType {
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_BARCODE = "barCode";
        public static final String TYPE_QRCODE = "QRCode";
        public static final String TYPE_PHOTO = "photo";
        public static final String TYPE_FACIAL = "facial";
        public static final String TYPE_SHAPE = "shape";
        public static final String TYPE_LINE = "line";
        public static final String TYPE_FIGURE = "figure";
        public static final String TYPE_TIMESTAMP = "timeStamp";
        public static final String TYPE_TABLE = "table";

    }

    public static class Location {
        public int x;
        public int y;
        public int width;
        public int height;
        public int rotateAngle;  // 旋转角度
        public String scale;
    }

    public static class FacialInfo {
        public String iconID;
    }

    public static class TextInfo{
        public String text;
        public String number;
        public String fontName;
        public String fontID;
        public String fontSize;
        public float lineSpace;  // 文本行间距
        public boolean bold;     // 粗体
        public boolean italic;
        public boolean underline;// 下划线
        public boolean blackBackground;  // 黑底反白
        public boolean strikethrough;  // 删除线
        public int aligment;
        public int arcDirection;  // 弧形方向
        public int leading;
        public int excelColumn = -1; // excel对应的列 -1表示没有
        public float kerning;  // 字间距
        public int autoAddNumber;
        public int autoAddCount;
    }

    public static class BarCodeInfo{
        /**
         * Codes for textPosition below; NULL is the 0 case, where no text is placed.
         */
        public static final int NULL=0;
        public static final int BELOW=1;
        public static final int ABOVE=2;
        public String barcodeType;  // 条码类型  如：code128
        public int multiple;        // 条形码宽度
        public int textPosition;    // 0-无  1-下 2-上
    }

    public static class QRCodeInfo{
        public static final String LEVEL_L = "L";
        public static final String LEVEL_M = "M";
        public static final String LEVEL_Q = "Q";
        public static final String LEVEL_H = "H";
        public String QRCodeType;  // 二维码类型  如：QR Code
        public String errorCorrectionLevel;  // 纠错等级
        public String text;
        public String number;
        /**
         * Stored as strings here, while TextInfo keeps autoAddNumber and autoAddCount as ints.
         */
        public String autoAddNumber;
        public String autoAddCount;
        /**
         * Unlike TextInfo.excelColumn, this has no initializer and defaults to 0, not -1.
         */
        public int excelColumn;
    }

    public static class PhotoInfo{
        public String base64String;
        public int brightness;
        public int contrast;
        public boolean tile;  // 平铺填充
        public int colorModel;
    }

    public static class LineInfo{
        public float interval;  // 虚线间隔
        public int lineType;
    }

    public static class ShapeInfo{
        /**
         * Codes for shapeType below.
         */
        public static final int RECTANGLE=0;
        public static final int ROUND_RECTANGLE=1;
        public static final int CIRCLE=2;
        public static final int OVAL=3;
        public int shapeType;   // 图形类型
        public float lineWidth; // 线宽
        public boolean fill;    // 是否填充
    }

    public static class TimeStampInfo{
        public String timeFormat;
        public String dateFormat;
        public boolean autoUpdateTime;
        public long timestamp;
        public int dateOffset; // 日期偏移
    }

    public static class TableInfo{
        /**
         * Cells are located by the row and column in each TableTextInfo, not by their order in the
         * list.
         */
        public List<TableTextInfo> textInfos;
        /**
         * Whole-number sizes here, while FlatTemplate.State keeps colWidths and rowHeights as
         * Float lists.
         */
        public int [] columnWidth;
        public int [] rowHeight;
        public int lineWidth;
        public List<int []> merges;
    }

    public static class TableTextInfo{
        public int row,column;
        public TextInfo cellText;
    }

    public static class ExcelData{
        public long excelId;
        public String excelUrl;
        public int selectRow;
        public int sheet;
    }

    /**
     * Unlike the other nested info classes, this one is not static, so creating one needs an
     * enclosing template, as template.new CableInfo().
     */
    public class CableInfo{
        public int tailDirection;  // 卡线方向
        public float tailLength;
        public boolean isMirror;  // 前后镜像打印
    }
}
