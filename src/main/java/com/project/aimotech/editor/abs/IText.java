package com.project.aimotech.editor.abs;

/**
 * Single-line text styling shared by text views and barcode captions.
 */
public interface IText extends IView {
    void setTypeface(long typefaceId);

    long getTypeface();

    /**
     * @param size text size in pixels
     */
    void setTextSize(int size);

    int getTextSize();

    /**
     * @return false when the index has no text size
     */
    boolean setTextSizeIndex(int index);

    int getTextSizeIndex();

    /**
     * @param align 0 normal, 1 opposite, 2 center
     */
    void setTextAlign(int align);

    int getTextAlign();

    void setBold(boolean isBold);

    boolean isBold();

    void setItalic(boolean isItalic);

    boolean isItalic();

    void setUnderLine(boolean isUnderLine);

    boolean isUnderLine();

    void setLineThrough(boolean isLineThrough);

    boolean isLineThrough();
}
