/*
 * Shows where the selected element's content, or a table cell's, comes from, and switches that
 * source through the editor. showProperty stores either the table (mGrid) or the element's
 * IProgress (mProgress) and clears the other, and each editor call branches on which one is set.
 * refresh redraws the radio, the step row and the column row from the data type that getProgress
 * reports: 2 is serial, 3 is an Excel column, and any other value, or no focused cell, is manual.
 * Source changes go to the editor and then through refresh, so the panel reads the source back
 * rather than trusting the tapped radio.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.FormatDialog;
import com.project.aimotech.basicres.widget.LongAdjuster;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.phomemom110.R;

/**
 * Data source of a text, barcode or QR code, or of the selected cells of a table: typed by hand,
 * a serial number stepped on each page, or a column of the bound Excel file (offered only while
 * one is bound).
 */
public class DataGroup extends Group {
    /**
     * Set for a single element; null while a table is selected.
     */
    private IProgress mProgress;
    /**
     * Set for a table; null while a single element is selected.
     */
    private DragGridLayout mGrid;
    private RadioGroup mRgSource;
    private View mRbExcel;
    private View mLlStep;
    private View mLlColumn;
    private LongAdjuster mLadjStep;
    private TextView mTvColumn;
    /**
     * False while refresh shows the element's source, so that is not sent back.
     */
    private boolean mIsInit;

    public DataGroup(Context context) {
        super(context);
    }

    @Override
    void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.editor_expand_layout_data, null, false);
        mRgSource = mView.findViewById(R.id.rg_data_source);
        mRbExcel = mView.findViewById(R.id.rb_data_excel);
        mLlStep = mView.findViewById(R.id.ll_serial_step);
        mLlColumn = mView.findViewById(R.id.ll_excel_column);
        mLadjStep = mView.findViewById(R.id.ladj_serial_step);
        mTvColumn = mView.findViewById(R.id.tv_excel_column);
        mRgSource.setOnCheckedChangeListener((group, checkedId) -> {
            if (!mIsInit) {
                return;
            }
            if (checkedId == R.id.rb_data_excel) {
                // The radio shows the source again when the column dialog closes.
                pickColumn();
                return;
            }
            if (checkedId == R.id.rb_data_serial) {
                // setProgressMode reports whether the content could become a serial number. On
                // false a toast is shown, and refresh below redraws from what the element now
                // reports.
                boolean isSerial = mGrid != null ? mEditor.setProgressMode(mGrid) : mEditor.setProgressMode(mProgress);
                if (!isSerial) {
                    ToastUtil.toastCenter(mContext, R.string.tip_serial_need_digits);
                }
            } else if (mGrid != null) {
                mEditor.setManualMode(mGrid);
            } else {
                mEditor.setManualMode(mProgress);
            }
            // Redraws from the element, so the step row appears or disappears with the new source.
            refresh();
        });
        // The step is sent as a whole number; the adjuster's value is cast to long.
        mLadjStep.setValueChangeListener(value -> {
            if (mGrid != null) {
                mEditor.setProgress(mGrid, (long) value);
            } else {
                mEditor.setProgress(mProgress, (long) value);
            }
        });
        mLlColumn.setOnClickListener(v -> pickColumn());
    }

    private void pickColumn() {
        // For a table this is the focused cell, which may be null.
        IProgress progress = getProgress();
        FormatDialog dialog = new FormatDialog(mContext, mEditor.getExcelColNames());
        dialog.setTitle(R.string.excel_column);
        // Preselects the element's own column only while it already reads from Excel; a serial
        // element, for example, opens on column 0.
        dialog.setSelectIndex(progress != null && progress.getDataType() == 3 ? progress.getExcelColIndex() : 0);
        dialog.setSelectedListener((index, name) -> {
            if (mGrid != null) {
                // The Excel source is set before its column index, on the table or on the single
                // element, whichever showProperty stored.
                mEditor.setExcelMode(mGrid);
                mEditor.setExcelColIndex(mGrid, index);
            } else {
                mEditor.setExcelMode(mProgress);
                mEditor.setExcelColIndex(mProgress, index);
            }
        });
        // Runs on every close, whether a column was picked or the dialog was cancelled, so the
        // radio and the column label match the element again.
        dialog.setOnDismissListener(d -> refresh());
        dialog.show();
    }

    /**
     * The element itself, or the table's focused cell (null while none is).
     */
    private IProgress getProgress() {
        return mGrid != null ? (IProgress) mGrid.getView() : mProgress;
    }

    private void refresh() {
        mIsInit = false;
        IProgress progress = getProgress();
        // No focused cell counts as manual (1), which hides both the step row and the column row.
        int dataType = progress != null ? progress.getDataType() : 1;
        // The Excel radio is offered only while the editor has an Excel name.
        mRbExcel.setVisibility(mEditor.getExcelName() != null ? View.VISIBLE : View.GONE);
        mLlStep.setVisibility(dataType == 2 ? View.VISIBLE : View.GONE);
        mLlColumn.setVisibility(dataType == 3 ? View.VISIBLE : View.GONE);
        switch (dataType) {
            case 2:
                mRgSource.check(R.id.rb_data_serial);
                // progress is non-null here, because a null progress gives type 1.
                mLadjStep.setValue(progress.getProgress());
                break;
            case 3:
                mRgSource.check(R.id.rb_data_excel);
                // The column name comes from the editor, for the table or for the single element.
                mTvColumn.setText(mGrid != null ? mEditor.getColName(mGrid) : mEditor.getColName(mProgress));
                break;
            default:
                mRgSource.check(R.id.rb_data_manual);
                break;
        }
        mIsInit = true;
    }

    @Override
    int getHeight() {
        // As tall as the keyboard, or as its stored or default height before one has been
        // measured.
        return mManager.getKeyboardHeight();
    }

    @Override
    public void showProperty(DragView dragView) {
        if (dragView instanceof DragGridLayout) {
            mGrid = (DragGridLayout) dragView;
            mProgress = null;
        } else {
            mGrid = null;
            // A non-table element must hold an IProgress view, or this cast throws.
            mProgress = (IProgress) dragView.getView();
        }
        refresh();
    }
}
