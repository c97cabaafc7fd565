package com.project.aimotech.editor.state;

/**
 * A table cell at rowIndex, colIndex spanning rowOffset + 1 rows and colOffset + 1 columns.
 */
public class CellState extends MultTextState {
    public int rowIndex, colIndex, rowOffset, colOffset;
}
