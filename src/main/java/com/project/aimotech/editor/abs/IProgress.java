package com.project.aimotech.editor.abs;

/**
 * Content that can be typed (data type 1), stepped as a serial number (2) or taken from an Excel
 * column (3).
 */
public interface IProgress extends IView {
    void next(int steps);

    void prev(int steps);

    int getDataType();

    void setManulMode();

    /**
     * @return false when the content holds no number to step
     */
    boolean setProgressMode();

    void setProgress(long step);

    long getProgress();

    long getNumber();

    void setExcelMode();

    void setExcelColIndex(int col);

    int getExcelColIndex();

    /**
     * @param content null shows the default content
     */
    void setContent(String content);

    /**
     * @return null while the default content is shown
     */
    String getContent();

    String getDefaultContent();

    /**
     * @return the android.text.InputType an editor should use for the content
     */
    int getInputType();
}
