/*
 * Mutable text and style of an element. A new instance holds empty text, size 24, face 0, no bold,
 * italic or underline, and centred alignment (2). Every setter stores its value unchecked.
 */
package com.project.aimotech.basiclib.http.api.d30.dto.model;

import java.io.Serializable;

/**
 * Text of a label element and its style. fontId 0 is the default face; aligment 1 left,
 * 2 centre, 3 right.
 */
public class LabelTextInfo implements Serializable {
    private String text = "";
    private int fontSize = 24;
    private long fontId;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * The spelling "aligment" is shared by the field and both accessors. Renaming any of them
     * changes the name a field-based mapper would use.
     */
    private int aligment = 2;

    public String getText() {
        return text;
    }

    /**
     * A null argument is stored as is and replaces the empty-string default.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public long getFontId() {
        return fontId;
    }

    public void setFontId(long fontId) {
        this.fontId = fontId;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getAligment() {
        return aligment;
    }

    public void setAligment(int aligment) {
        this.aligment = aligment;
    }
}
