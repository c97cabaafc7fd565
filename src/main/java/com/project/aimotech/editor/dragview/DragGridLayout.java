/*
 * Keeps the table as two size lists and a flat list of Cell children, each placed by row, column
 * and span. getCellRect turns every cell's place into a rectangle, turned for mDegree, and
 * measuring, layout, drawing and hit testing all use it. updateContentSize makes the content size
 * follow the size sums; a handle resize goes the other way, and onSizeChanged scales every row or
 * column by one factor. Structure edits (merge, split, adding or removing the last row or column,
 * setState) add and remove Cell children and change spans. The table round-trips through GridState
 * and CellState, and size changes are reported to a SizeChangeListener.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.TextSizeUtil;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.state.CellState;
import com.project.aimotech.editor.state.GridState;

import java.util.ArrayList;
import java.util.List;

/**
 * A table. Row heights and column widths are in dots and the line width in mm. Each cell is a
 * QiTextView child that may span several rows and columns. Taps select cells (one, or several in
 * multi-select mode); edits made through EditorLayout apply to the selected cells.
 */
public class DragGridLayout extends DragView<GridState> implements IView {
    public static final int TYPE = 4;

    private static final float DEFAULT_LINE_WIDTH = 0.25f;
    private static final int DEFAULT_ROW_NUM = 3;
    private static final int DEFAULT_COL_NUM = 3;
    private static final int DEFAULT_ROW_HEIGHT = 40;
    private static final int DEFAULT_COL_WIDTH = 80;
    /**
     * Minimum dots per row or column; three columns give a minimum width of 24.
     */
    private static final int MIN_CELL_SIZE = 8;

    /**
     * Not final because setState replaces both lists.
     */
    private List<Float> mRowHeights = new ArrayList<>();
    private List<Float> mColWidths = new ArrayList<>();
    private final List<Cell> mCells = new ArrayList<>();
    /**
     * Cells that edits apply to; mFocusCell is normally the last one added here.
     */
    private final List<Cell> mSelectedCells = new ArrayList<>();
    private Cell mFocusCell;
    private boolean mIsMultSelect;
    /**
     * In mm; converted to dots only when drawing.
     */
    private float mLineWidth = DEFAULT_LINE_WIDTH;
    private SizeChangeListener mSizeChangeListener;
    private Paint mLinePaint;
    private Paint mSelectPaint;

    public DragGridLayout(Context context) {
        this(context, DEFAULT_ROW_NUM, DEFAULT_COL_NUM, DEFAULT_ROW_HEIGHT, DEFAULT_COL_WIDTH);
    }

    public DragGridLayout(Context context, int rowNum, int colNum, int rowHeight, int colWidth) {
        super(context);
        setWillNotDraw(false);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mSelectPaint = new Paint();
        mSelectPaint.setColor(0x3300A0FF);
        // Every row and column starts at one size: the default 3x3 table is 240 x 120 dots.
        for (int i = 0; i < rowNum; i++) {
            mRowHeights.add((float) rowHeight);
        }
        for (int i = 0; i < colNum; i++) {
            mColWidths.add((float) colWidth);
        }
        for (int r = 0; r < rowNum; r++) {
            for (int c = 0; c < colNum; c++) {
                addCell(new Cell(context), r, c, 0, 0);
            }
        }
        updateContentSize();
    }

    public static DragGridLayout getViewByState(Context context, GridState state) {
        // Built as the default 3x3 table first; setState then replaces every cell.
        DragGridLayout view = new DragGridLayout(context);
        view.setState(state);
        return view;
    }

    @Override
    public DragGridLayout copy() {
        // Copies go through the state, so the copy has new cells with the same content and style.
        return getViewByState(getContext(), getState());
    }

    @Override
    public GridState getState() {
        GridState state = new GridState();
        getState(state);
        state.lineWidth = mLineWidth;
        state.rowHeights = new ArrayList<>(mRowHeights);
        state.colWidths = new ArrayList<>(mColWidths);
        state.cells = new ArrayList<>();
        for (Cell cell : mCells) {
            CellState cellState = cell.getState();
            // Each cell state records the table's angle.
            cellState.degree = mDegree;
            state.cells.add(cellState);
        }
        return state;
    }

    /**
     * Rebuilds the table. The cells list may hold only merged or filled cells; the rest get empty
     * cells, and rows or columns of size 0 get the mean size of the others.
     */
    @Override
    public void setState(GridState state) {
        // Old cells leave the view before the lists are rebuilt.
        for (Cell cell : mCells) {
            removeView(cell);
        }
        mCells.clear();
        mSelectedCells.clear();
        mFocusCell = null;
        // Cells are built unturned; super.setState turns them to the saved angle.
        mDegree = 0;
        mLineWidth = state.lineWidth;
        // Zero or missing sizes are replaced, so no row or column collapses.
        mRowHeights = withoutZeros(state.rowHeights, DEFAULT_ROW_HEIGHT);
        mColWidths = withoutZeros(state.colWidths, DEFAULT_COL_WIDTH);

        int rowNum = getRowNum();
        int colNum = getColNum();
        // Marks slots that already belong to a cell, so later states and the empty fill-in skip
        // them.
        boolean[][] covered = new boolean[rowNum][colNum];
        if (state.cells != null) {
            for (CellState cellState : state.cells) {
                int r = cellState.rowIndex;
                int c = cellState.colIndex;
                // A state whose origin is outside the table or already covered is dropped.
                if (r < 0 || r >= rowNum || c < 0 || c >= colNum || covered[r][c]) {
                    continue;
                }
                // Spans are cut at the table edge: with 3 rows, r = 1 and rowOffset 5 give min(5,
                // 1) = 1, covering rows 1 and 2.
                int rowOffset = Math.max(0, Math.min(cellState.rowOffset, rowNum - 1 - r));
                int colOffset = Math.max(0, Math.min(cellState.colOffset, colNum - 1 - c));
                for (int i = r; i <= r + rowOffset; i++) {
                    for (int j = c; j <= c + colOffset; j++) {
                        covered[i][j] = true;
                    }
                }
                Cell cell = new Cell(getContext());
                cell.setState(cellState);
                addCell(cell, r, c, rowOffset, colOffset);
            }
        }
        // Every slot no state covered gets an empty single cell.
        for (int r = 0; r < rowNum; r++) {
            for (int c = 0; c < colNum; c++) {
                if (!covered[r][c]) {
                    addCell(new Cell(getContext()), r, c, 0, 0);
                }
            }
        }
        super.setState(state);
        invalidate();
    }

    /**
     * Example: [40, 0, 60] has mean 50 and becomes [40, 50, 60]; an all-zero list takes the
     * default size; null gives an empty list.
     */
    private static List<Float> withoutZeros(List<Float> sizes, float defaultSize) {
        List<Float> result = new ArrayList<>();
        if (sizes == null) {
            return result;
        }
        float sum = 0;
        int count = 0;
        for (Float size : sizes) {
            if (size != null && size > 0) {
                sum += size;
                count++;
            }
        }
        float mean = count > 0 ? sum / count : defaultSize;
        for (Float size : sizes) {
            result.add(size != null && size > 0 ? size : mean);
        }
        return result;
    }

    private void addCell(Cell cell, int rowIndex, int colIndex, int rowOffset, int colOffset) {
        cell.rowIndex = rowIndex;
        cell.colIndex = colIndex;
        cell.rowOffset = rowOffset;
        cell.colOffset = colOffset;
        // The layout params only satisfy addView; the real size comes from the exact specs in
        // onMeasure and onLayout.
        addView(cell, new ViewGroup.LayoutParams(0, 0));
        // A cell added to a turned table is turned to match it.
        if (mDegree != 0) {
            cell.rotate(mDegree);
        }
        mCells.add(cell);
    }

    private void removeCell(Cell cell) {
        removeView(cell);
        mCells.remove(cell);
        mSelectedCells.remove(cell);
        if (mFocusCell == cell) {
            mFocusCell = null;
        }
    }

    /**
     * Finds cells only by origin; a slot inside a merged cell but not at its origin gives null.
     */
    private Cell getCellAt(int rowIndex, int colIndex) {
        for (Cell cell : mCells) {
            if (cell.rowIndex == rowIndex && cell.colIndex == colIndex) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Stops at the list end, so a span past the last index counts only existing sizes; sum([40,
     * 50, 60], 0, 2) is 90.
     */
    private static float sum(List<Float> sizes, int from, int to) {
        float sum = 0;
        for (int i = from; i < to && i < sizes.size(); i++) {
            sum += sizes.get(i);
        }
        return sum;
    }

    /**
     * Bounds in this view of the unturned table rectangle x, y, w, h, turned by mDegree clockwise.
     */
    private RectF mapRect(float x, float y, float w, float h) {
        // Example: columns [80, 80], one row of 40, padding 0, at 90 degrees: the cell at column 1
        // (x 80, w 80) maps to left 0, top 80, right 40, bottom 160, so it lands below column 0.
        float totalW = sum(mColWidths, 0, mColWidths.size());
        float totalH = sum(mRowHeights, 0, mRowHeights.size());
        // Left padding is the offset on both axes, as in onSizeChanged.
        int p = getPaddingLeft();
        switch (mDegree) {
            case 90:
                return new RectF(p + totalH - y - h, p + x, p + totalH - y, p + x + w);
            case 180:
                return new RectF(p + totalW - x - w, p + totalH - y - h, p + totalW - x, p + totalH - y);
            case 270:
                return new RectF(p + y, p + totalW - x - w, p + y + h, p + totalW - x);
            default:
                return new RectF(p + x, p + y, p + x + w, p + y + h);
        }
    }

    private RectF getCellRect(Cell cell) {
        float x = sum(mColWidths, 0, cell.colIndex);
        float y = sum(mRowHeights, 0, cell.rowIndex);
        // A span adds the following sizes: colOffset 1 at column 0 sums columns 0 and 1.
        float w = sum(mColWidths, cell.colIndex, cell.colIndex + cell.colOffset + 1);
        float h = sum(mRowHeights, cell.rowIndex, cell.rowIndex + cell.rowOffset + 1);
        return mapRect(x, y, w, h);
    }

    private void updateContentSize() {
        float width = sum(mColWidths, 0, mColWidths.size());
        float height = sum(mRowHeights, 0, mRowHeights.size());
        // At 90 and 270 degrees the table's width and height swap on screen.
        if (mDegree == 90 || mDegree == 270) {
            setContentSize(height, width);
        } else {
            setContentSize(width, height);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the default size from its specs; each cell is measured exactly to its
        // rounded rectangle.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (Cell cell : mCells) {
            RectF rect = getCellRect(cell);
            cell.measure(MeasureSpec.makeMeasureSpec(Math.round(rect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(rect.height()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (Cell cell : mCells) {
            RectF rect = getCellRect(cell);
            int l = Math.round(rect.left);
            int t = Math.round(rect.top);
            int r = Math.round(rect.right);
            int b = Math.round(rect.bottom);
            // Sizes may have changed in onSizeChanged since the last measure.
            cell.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            // Rounding the edges, not the sizes, makes neighbouring cells share one edge: edges
            // 26.6 and 53.3 become 27 and 53 for both cells.
            cell.layout(l, t, r, b);
        }
    }

    /**
     * A resize by the handles scales the rows and columns to the new content size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int padding = getPaddingLeft();
        float contentWidth = w - padding * 2;
        float contentHeight = h - padding * 2;
        // Swapped back to the unturned width and height so they compare with the column and row
        // sums.
        if (mDegree == 90 || mDegree == 270) {
            float t = contentWidth;
            contentWidth = contentHeight;
            contentHeight = t;
        }
        float totalW = sum(mColWidths, 0, mColWidths.size());
        float totalH = sum(mRowHeights, 0, mRowHeights.size());
        // Rescales only for a change of at least one dot, so rounding does not rescale; columns
        // [80, 80] and a new content width of 240 give factor 1.5 and [120, 120].
        if (totalW > 0 && contentWidth > 0 && Math.abs(contentWidth - totalW) >= 1) {
            scale(mColWidths, contentWidth / totalW);
            if (mSizeChangeListener != null) {
                mSizeChangeListener.onColWidthChange(getColWidths());
            }
        }
        if (totalH > 0 && contentHeight > 0 && Math.abs(contentHeight - totalH) >= 1) {
            scale(mRowHeights, contentHeight / totalH);
            if (mSizeChangeListener != null) {
                mSizeChangeListener.onRowHeightChange(getRowHeights());
            }
        }
    }

    private static void scale(List<Float> sizes, float factor) {
        for (int i = 0; i < sizes.size(); i++) {
            sizes.set(i, sizes.get(i) * factor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selected cells are highlighted only while the whole element is selected.
        if (isSelected()) {
            for (Cell cell : mSelectedCells) {
                canvas.drawRect(getCellRect(cell), mSelectPaint);
            }
        }
        // A line width of zero or less draws no grid lines.
        float lineWidth = DimenUtil.mm2dot(mLineWidth);
        if (lineWidth <= 0) {
            return;
        }
        mLinePaint.setStrokeWidth(lineWidth);
        // Lines are centred on the cell edges; the outer ones are kept inside the content.
        RectF bounds = mapRect(0, 0, sum(mColWidths, 0, mColWidths.size()), sum(mRowHeights, 0, mRowHeights.size()));
        bounds.inset(lineWidth / 2, lineWidth / 2);
        for (Cell cell : mCells) {
            RectF rect = getCellRect(cell);
            // intersect clips each cell to the inset bounds, so only the outer edges move inward
            // by half the stroke; inner edges stay on the shared boundary and are drawn by both
            // neighbours.
            if (rect.intersect(bounds)) {
                canvas.drawRect(rect, mLinePaint);
            }
        }
    }

    private Cell findCell(float x, float y) {
        for (Cell cell : mCells) {
            // First match in mCells; a point on a shared edge goes to the cell added earlier.
            if (getCellRect(cell).contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Selects the tapped cell; in multi-select mode it toggles it.
     */
    @Override
    protected void onClick(float x, float y) {
        Cell cell = findCell(x, y);
        if (cell == null) {
            return;
        }
        if (mIsMultSelect) {
            // A second tap removes the cell, and focus passes to the last cell still selected.
            if (mSelectedCells.remove(cell)) {
                mFocusCell = mSelectedCells.isEmpty() ? null : mSelectedCells.get(mSelectedCells.size() - 1);
            } else {
                mSelectedCells.add(cell);
                mFocusCell = cell;
            }
        } else {
            mSelectedCells.clear();
            mSelectedCells.add(cell);
            mFocusCell = cell;
        }
        invalidate();
    }

    @Override
    protected void onDoubleClick(float x, float y) {
        Cell cell = findCell(x, y);
        if (cell == null) {
            return;
        }
        // In multi-select mode a double tap adds the cell without toggling it off.
        if (!mIsMultSelect) {
            mSelectedCells.clear();
        }
        if (!mSelectedCells.contains(cell)) {
            mSelectedCells.add(cell);
        }
        mFocusCell = cell;
        invalidate();
    }

    /**
     * @return the cell tapped last, or null
     */
    @Override
    public IView getView() {
        return mFocusCell;
    }

    /**
     * @return the selected cells, which edits apply to
     */
    public List<Cell> getViews() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(mSelectedCells);
    }

    public void setMultSelect(boolean multSelect) {
        mIsMultSelect = multSelect;
        // Leaving multi-select keeps only the focused cell selected.
        if (!multSelect) {
            mSelectedCells.clear();
            if (mFocusCell != null) {
                mSelectedCells.add(mFocusCell);
            }
        }
        invalidate();
    }

    public boolean isMultSelect() {
        return mIsMultSelect;
    }

    /**
     * Merges the rectangle around the selected cells into its top left cell, which keeps the
     * first text found.
     */
    public void merge() {
        if (mSelectedCells.size() < 2) {
            return;
        }
        // Box of rows r0..r1 and columns c0..c1 around the selected cells, spans included.
        int r0 = Integer.MAX_VALUE, c0 = Integer.MAX_VALUE, r1 = -1, c1 = -1;
        for (Cell cell : mSelectedCells) {
            r0 = Math.min(r0, cell.rowIndex);
            c0 = Math.min(c0, cell.colIndex);
            r1 = Math.max(r1, cell.rowIndex + cell.rowOffset);
            c1 = Math.max(c1, cell.colIndex + cell.colOffset);
        }
        // Grow the rectangle until no merged cell sticks out of it.
        boolean grown = true;
        while (grown) {
            grown = false;
            for (Cell cell : mCells) {
                int cr1 = cell.rowIndex + cell.rowOffset;
                int cc1 = cell.colIndex + cell.colOffset;
                // A cell overlapping the box but reaching outside it widens the box, and the scan
                // repeats since the wider box may catch more cells. Example: selecting (0,0) and
                // (1,1) while a cell at (1,0) spans rows 1 and 2 grows the box to rows 0..2.
                if (cell.rowIndex <= r1 && cr1 >= r0 && cell.colIndex <= c1 && cc1 >= c0
                        && (cell.rowIndex < r0 || cr1 > r1 || cell.colIndex < c0 || cc1 > c1)) {
                    r0 = Math.min(r0, cell.rowIndex);
                    c0 = Math.min(c0, cell.colIndex);
                    r1 = Math.max(r1, cr1);
                    c1 = Math.max(c1, cc1);
                    grown = true;
                }
            }
        }
        Cell target = getCellAt(r0, c0);
        String content = target.getContent();
        for (Cell cell : new ArrayList<>(mCells)) {
            if (cell != target && cell.rowIndex >= r0 && cell.rowIndex <= r1 && cell.colIndex >= c0 && cell.colIndex <= c1) {
                // Keeps the first non-null content in mCells order; getContent is null while a
                // cell shows its default.
                if (content == null) {
                    content = cell.getContent();
                }
                removeCell(cell);
            }
        }
        target.rowOffset = r1 - r0;
        target.colOffset = c1 - c0;
        // Applied only when the target had no text of its own.
        if (content != null && target.getContent() == null) {
            target.setContent(content);
        }
        mSelectedCells.clear();
        mSelectedCells.add(target);
        mFocusCell = target;
        requestLayout();
        invalidate();
    }

    /**
     * Splits the selected merged cells back into single cells; the new cells take the style of
     * the merged one and no text.
     */
    public void split() {
        for (Cell cell : new ArrayList<>(mSelectedCells)) {
            if (cell.rowOffset == 0 && cell.colOffset == 0) {
                continue;
            }
            // The style is copied without text, and dataType 1 puts the new cells in manual mode.
            CellState style = cell.getState();
            style.content = null;
            style.dataType = 1;
            for (int r = cell.rowIndex; r <= cell.rowIndex + cell.rowOffset; r++) {
                for (int c = cell.colIndex; c <= cell.colIndex + cell.colOffset; c++) {
                    if (r != cell.rowIndex || c != cell.colIndex) {
                        Cell newCell = new Cell(getContext());
                        newCell.setState(style);
                        addCell(newCell, r, c, 0, 0);
                    }
                }
            }
            // The merged cell keeps its text and shrinks to its origin slot.
            cell.rowOffset = 0;
            cell.colOffset = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getRowNum() {
        return mRowHeights.size();
    }

    public int getColNum() {
        return mColWidths.size();
    }

    /**
     * Index is not checked; an index outside the table throws IndexOutOfBoundsException.
     */
    public float getRowHeight(int index) {
        return mRowHeights.get(index);
    }

    public float getColWidth(int index) {
        return mColWidths.get(index);
    }

    /**
     * Size in dots; the content size and the listener follow.
     */
    public void setRowHeight(int index, float rowHeight) {
        mRowHeights.set(index, rowHeight);
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onRowHeightChange(getRowHeights());
        }
    }

    public void setColWidth(int index, float colWidth) {
        mColWidths.set(index, colWidth);
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onColWidthChange(getColWidths());
        }
    }

    public List<Float> getRowHeights() {
        return new ArrayList<>(mRowHeights);
    }

    public List<Float> getColWidths() {
        return new ArrayList<>(mColWidths);
    }

    /**
     * Adds a row of empty cells at the bottom, as high as the last row.
     */
    public void addRow() {
        int rowIndex = getRowNum();
        // An empty table falls back to the default size.
        mRowHeights.add(rowIndex > 0 ? mRowHeights.get(rowIndex - 1) : DEFAULT_ROW_HEIGHT);
        for (int c = 0; c < getColNum(); c++) {
            addCell(new Cell(getContext()), rowIndex, c, 0, 0);
        }
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onRowHeightChange(getRowHeights());
        }
    }

    /**
     * Adds a column of empty cells at the right, as wide as the last column.
     */
    public void addCol() {
        int colIndex = getColNum();
        mColWidths.add(colIndex > 0 ? mColWidths.get(colIndex - 1) : DEFAULT_COL_WIDTH);
        for (int r = 0; r < getRowNum(); r++) {
            addCell(new Cell(getContext()), r, colIndex, 0, 0);
        }
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onColWidthChange(getColWidths());
        }
    }

    /**
     * Removes the last row; merged cells reaching into it get shorter. The only row stays.
     */
    public void removeRow() {
        int last = getRowNum() - 1;
        // With one row left (or none), nothing is removed.
        if (last < 1) {
            return;
        }
        for (Cell cell : new ArrayList<>(mCells)) {
            if (cell.rowIndex == last) {
                removeCell(cell);
            } else if (cell.rowIndex + cell.rowOffset >= last) {
                cell.rowOffset--;
            }
        }
        // last is an int, so List.remove drops by index, not by Float value.
        mRowHeights.remove(last);
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onRowHeightChange(getRowHeights());
        }
    }

    /**
     * Removes the last column; merged cells reaching into it get narrower. The only column stays.
     */
    public void removeCol() {
        int last = getColNum() - 1;
        if (last < 1) {
            return;
        }
        for (Cell cell : new ArrayList<>(mCells)) {
            if (cell.colIndex == last) {
                removeCell(cell);
            } else if (cell.colIndex + cell.colOffset >= last) {
                cell.colOffset--;
            }
        }
        mColWidths.remove(last);
        updateContentSize();
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onColWidthChange(getColWidths());
        }
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * @param lineWidth in mm
     */
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    public int getMinimumWidth() {
        // Four columns unturned give 32; at 90 or 270 degrees the rows run across.
        return MIN_CELL_SIZE * (mDegree == 90 || mDegree == 270 ? getRowNum() : getColNum());
    }

    @Override
    public int getMinimumHeight() {
        return MIN_CELL_SIZE * (mDegree == 90 || mDegree == 270 ? getColNum() : getRowNum());
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public interface SizeChangeListener {
        void onRowHeightChange(List<Float> rowHeightList);

        void onColWidthChange(List<Float> colWidthList);
    }

    /**
     * A table cell at rowIndex, colIndex spanning rowOffset + 1 rows and colOffset + 1 columns.
     * An empty cell shows no text.
     */
    public static class Cell extends QiTextView {
        /**
         * Public so the table can set the place and span of its cells directly.
         */
        public int rowIndex, colIndex, rowOffset, colOffset;

        public Cell(Context context) {
            super(context);
        }

        @Override
        public String getDefaultContent() {
            // An empty default leaves a new cell blank.
            return "";
        }

        public CellState getState() {
            CellState state = new CellState();
            state.rowIndex = rowIndex;
            state.colIndex = colIndex;
            state.rowOffset = rowOffset;
            state.colOffset = colOffset;
            state.content = getContent();
            state.textSize = getTextSize();
            state.textSizeIndex = getTextSizeIndex();
            state.typefaceId = getTypeface();
            state.isBold = isBold();
            state.isItalic = isItalic();
            state.isUnderLine = isUnderLine();
            state.isLineThrough = isLineThrough();
            state.lineSpacingMult = getLineSpacingMult();
            state.lineSpacingAdd = getLineSpacingAdd();
            state.letterSpacing = getLetterSpacing();
            state.textAlign = getTextAlign();
            state.dataType = getDataType();
            state.progress = getProgress();
            state.excelColIndex = getExcelColIndex();
            return state;
        }

        /**
         * Applies the text, style and data source of the state (not its place in the table).
         */
        public void setState(CellState state) {
            setContent(state.content);
            // A saved size index takes precedence. Otherwise a pixel size sets the size and its
            // derived index. With neither, the cell keeps its current size.
            if (state.textSizeIndex >= 0) {
                setTextSizeIndex(state.textSizeIndex);
            } else if (state.textSize > 0) {
                mTextSizeIndex = TextSizeUtil.getTextSizeIndex(state.textSize);
                setTextSize(state.textSize);
            }
            setTypeface(state.typefaceId);
            setBold(state.isBold);
            setItalic(state.isItalic);
            setUnderLine(state.isUnderLine);
            setLineThrough(state.isLineThrough);
            // Any data type other than 2 or 3 falls back to manual mode.
            switch (state.dataType) {
                case 2:
                    setProgressMode();
                    setProgress(state.progress);
                    break;
                case 3:
                    setExcelMode();
                    setExcelColIndex(state.excelColIndex);
                    break;
                default:
                    setManulMode();
                    break;
            }
            // Only one spacing value is applied: the add when it is zero or more, the multiplier
            // otherwise.
            if (state.lineSpacingAdd >= 0) {
                setLineSpacingAdd(state.lineSpacingAdd);
            } else {
                setLineSpacingMult(state.lineSpacingMult);
            }
            setLetterSpacing(state.letterSpacing);
            setTextAlign(state.textAlign);
        }
    }
}
