/*
 * Saved form of a QR code element, type 2, with content, error-correction level and data source
 * fields.
 */
package com.project.aimotech.editor.state;

public class QrcodeState extends State {
    public String content;
    /**
     * 1 L, 2 M, 3 Q, 4 H
     */
    public int errorCorrection;
    public int dataType = 1;
    public long progress = 1;
    public int excelColIndex;

    public QrcodeState() {
        type = 2;
    }
}
