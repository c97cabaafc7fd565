package com.project.aimotech.editor.state;

import java.util.List;

/**
 * A table. Row heights and column widths are in dots, the line width in mm. cells may list only
 * the merged or filled cells.
 */
public class GridState extends State {
    public float lineWidth;
    public List<Float> rowHeights;
    public List<Float> colWidths;
    public List<CellState> cells;

    public GridState() {
        type = 4;
    }
}
