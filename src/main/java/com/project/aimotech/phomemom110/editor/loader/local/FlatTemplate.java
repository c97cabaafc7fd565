/*
 * Plain data holder for a label template in a flat layout: page-level settings sit on the outer
 * object, and each element is one State record in the states list. All values are read and written
 * through public fields, and the class has no behavior of its own.
 */
package com.project.aimotech.phomemom110.editor.loader.local;

import com.project.aimotech.editor.state.CellState;

import java.util.List;

public class FlatTemplate {
    public int version;
    public String name;
    public int degree;
    public int height;
    public int width;
    public int paperType;
    public String excelName;
    public List<State> states;


    /**
     * One flat record for every element kind: type picks the kind, and only that kind's fields
     * matter. Not static, so it needs an enclosing FlatTemplate.
     */
    public class State {

        public int textPosition;
        public int progress;
        public int type;
        public float dashWidth;
        public String content;
        public int colorMode;
        public int figure;
        public float lineWidth;
        /**
         * Inside State these hide the outer width and height, so code in State reaches the
         * template's size only as FlatTemplate.this.width and FlatTemplate.this.height.
         */
        public int x,y,width,height;
        public int textAlign;
        public int dataType;
        public List<CellState> cells; // table cells
        public List<Float> colWidths,rowHeights;
        public long typefaceId; // 字体 text
        public int textSize;
        public boolean isBold;
        public boolean isItalic;
        public boolean isUnderLine;
        public boolean isLineThrough;
        public int textSizeIndex;

        public int dateFormatIndex,timeFormatIndex;
        public int lineStyle;
        public float letterSpacing;
        public float lineSpacingMult;
        public float lineSpacingAdd;
        public int excelColIndex;
        public int dateOffset;
        /**
         * Per-element degree; inside State it hides the outer FlatTemplate.degree of the same
         * name.
         */
        public int degree;
        public int barcodeFormat;
        public int errorCorrection;
        public String path;
        public int[] dateArr;
        public int[] timeArr;
        public boolean isTile;

    }
}
