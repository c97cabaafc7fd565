package com.project.aimotech.phomemom110.editor.preview;

/**
 * Holds a title and a text resource id, but only the text id can be read back.
 */
public class CardItem {

    private int mTitleResource;
    private int mTextResource;

    public CardItem(int title, int text) {
        mTitleResource = title;
        mTextResource = text;
    }

    public int getText() {
        return mTextResource;
    }

}
