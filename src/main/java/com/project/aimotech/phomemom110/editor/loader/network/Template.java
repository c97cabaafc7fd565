/*
 * Mirrors the old server template JSON as plain objects for Gson. It holds a version string, then
 * data with the page size and direction, an optional background image URL and a list of content
 * entries. Each content entry pairs a location with metaData, whose type string names the element
 * kind; only that kind's fields are filled. Table entries list their cells with position, span,
 * size and text style.
 */
package com.project.aimotech.phomemom110.editor.loader.network;

import java.util.List;

/**
 * Old server template as read with Gson. Locations and table sizes are in millimetres when version
 * is missing or "1.0.0", else in printer dots.
 */
public class Template {
    public String version;
    public DataBean data;

    /**
     * This getter and the others return the field as read, or null when the JSON lacks it.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public PageStyleBean pageStyle;
        public BgImageBean bgImage;
        public List<ContentBean> content;

        public PageStyleBean getPageStyle() {
            return pageStyle;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public static class PageStyleBean {
            public int width;
            public int height;
            public int printDirection;
            public int paperType;
        }

        public static class BgImageBean {
            public String imgUrl;
        }

        public static class ContentBean {
            /**
             * Describes the element; its type string decides which of the other fields matter.
             */
            public MetaDataBean metaData;
            /**
             * Where the element sits on the page, in the unit chosen by version.
             */
            public LocationBean location;

            public static class LocationBean {
                /**
                 * Boxed, so a key absent from the JSON stays null rather than reading as 0.
                 */
                public Float x;
                public Float y;
                public Float width;
                public Float height;
                /**
                 * Primitive, so a missing rotate reads as 0.
                 */
                public int rotate;
            }

            public static class MetaDataBean {
                public String type;
                public TextInfoBean textInfo;
                public int qrCodeTextAlign;
                public String qrCodeType;
                public boolean isShowCharacter;
                public String qrcodeInfo;
                public int checkType;
                public StyleBean style;
                /**
                 * Table size in cells; table then lists an entry for each cell.
                 */
                public int rowCount;
                public int colCount;
                public List<TableBean> table;
                public int lineStyle;
                public float dashWidth;
                public int shapeType;
                public boolean isFill;
                public float lineWidth;
                public String facialId;
                public String facialUrl;

                public String getQrCodeType() {
                    return qrCodeType;
                }

                /**
                 * Used by both text elements and table cells for the content and the font style.
                 */
                public static class TextInfoBean {
                    public String textContent;
                    public String fontName;
                    public int fontSize;
                    public String fontAli;
                    public boolean isBold;
                    public boolean isItalic;
                    public boolean deleteLine;
                    public boolean isUnderLine;
                    public float fontSpacing;
                }

                public static class StyleBean {
                    public float wireThickness;
                }

                public static class TableBean {
                    public int col;
                    public int row;
                    public int colSpan;
                    public int rowSpan;
                    /**
                     * Boxed like the location values, so a cell without its own size keeps null.
                     */
                    public Float width;
                    public Float height;
                    public TextInfoBean textInfo;
                }
            }
        }
    }
}
