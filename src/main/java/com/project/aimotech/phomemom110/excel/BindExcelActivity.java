/*
 * Lets the user bind the columns of one Excel file to label content and returns that choice to the
 * caller. initData parses the file named in the launching intent on an io thread and turns its
 * first row into one ExcelColumnEntity per column, which BindExcelAdapter shows. Row taps call
 * back here: modify opens a ColumnModifyDialog offering the first-row names, and disable toggles
 * the row. After either change, the create-grid box is locked off while any enabled column is not
 * text. The confirm button returns the enabled entities plus at most one of the header or grid
 * flags.
 */
package com.project.aimotech.phomemom110.excel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.excel.ExcelParser;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ColumnModifyDialog;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.editor.layout.ExcelColumnEntity;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

public class BindExcelActivity extends StateActivity {

    /**
     * The path key is read from the launching intent; the other three keys are written to the
     * result intent.
     */
    public static final String EXTRA_EXCEL_PATH = "excel_path";
    public static final String EXTRA_SHOW_HEADER = "is_show_header";
    public static final String EXTRA_CREATE_GRID = "create_grid";

    public static final String EXTRA_SELECTED_LIST = "selected_list";

    /**
     * First row of the parsed sheet. It is written by the background parse in initData and later
     * handed to the column dialog.
     */
    private List<String> mFirstColumn;

    private BindExcelAdapter mAdapter;

    CheckBox mCbCreateGrid;
    CheckBox mCbAddColumnName;

    /**
     * Created on the first modify and reused. Each modify replaces its completion listener, so the
     * callback writes to the row tapped most recently.
     */
    private ColumnModifyDialog mSelectDialog;

    /**
     * Starts this screen for a result. The path is a file name that initData later resolves
     * through FileManager.getExcelFile.
     */
    public static void gotoBindExcelActivityForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, BindExcelActivity.class);
        intent.putExtra(EXTRA_EXCEL_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_excel);
        initToolBar();
        // Views and the adapter must exist before initData, because the parse results are pushed
        // into the adapter created in initViews.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so it does not outlive the activity window.
        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
            mSelectDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true when any enabled column has a transcoding type other than 1, which the adapter
     * labels as text. Disabled columns are ignored, and an empty list gives false.
     */
    private boolean hasOtherType() {
        List<ExcelColumnEntity> excelColumnEntityList = mAdapter.getEnableData();
        for (ExcelColumnEntity entity : excelColumnEntityList) {
            if (entity.transcodingType != 1) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        setTitle("绑定数据");
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.confirm);
        tvTitle.setTextColor(getResources().getColor(R.color.theme_text_accent));
        // Confirm sends back only the enabled columns. The header box is checked first, so at most
        // one flag is written, and neither is written when both boxes are clear.
        tvTitle.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_LIST, (Serializable) mAdapter.getEnableData());
            if (mCbAddColumnName.isChecked()) {
                intent.putExtra(EXTRA_SHOW_HEADER, true);
            } else if (mCbCreateGrid.isChecked()) {
                intent.putExtra(EXTRA_CREATE_GRID, true);
            }
            setResult(RESULT_OK, intent);
            finish();
        });
        addRightIcon(tvTitle);

        mCbCreateGrid = findViewById(R.id.cb_create_grid);
        mCbAddColumnName = findViewById(R.id.cb_add_column_name);
        RecyclerView rvColumnName = findViewById(R.id.rv_column_name);
        rvColumnName.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new BindExcelAdapter(this);
        mAdapter.setOnExcelItemClickListener(new BindExcelAdapter.ExcelItemClickListener() {
            @Override
            public void onModify(ExcelColumnEntity entity, int position) {
                if (mSelectDialog == null) {
                    // Built once, with the sheet's first row as its choices.
                    mSelectDialog = new ColumnModifyDialog(BindExcelActivity.this, mFirstColumn);
                }
                // The listener looks the row up again by position rather than using entity. It
                // then overwrites the row's name, transcoding type and source column index.
                mSelectDialog.setSelectCompleteListener((columnName, transcodingType, barcodeName, columnIndex) -> {
                    ExcelColumnEntity entity1 = mAdapter.getData().get(position);
                    entity1.columnName = columnName;
                    entity1.transcodingType = transcodingType;
                    entity1.columnIndex = columnIndex;
                    // Maps the dialog's barcode name to barcodeType codes 0 to 5; for example
                    // "EAN_13" gives 4. An empty name, or one not listed here, leaves barcodeType
                    // unchanged.
                    if (!TextUtils.isEmpty(barcodeName)) {
                        switch (barcodeName) {
                            case "Coe128":
                                entity1.barcodeType = 0;
                                break;
                            case "Code39":
                                entity1.barcodeType = 1;
                                break;
                            case "CodeBar":
                                entity1.barcodeType = 2;
                                break;
                            case "EAN_8":
                                entity1.barcodeType = 3;
                                break;
                            case "EAN_13":
                                entity1.barcodeType = 4;
                                break;
                            case "UPC_A":
                                entity1.barcodeType = 5;
                                break;
                        }
                    }
                    mAdapter.notifyItemChanged(position);
                    // Rechecks after the change. If any enabled column is non-text, the grid box
                    // is unchecked and locked. Once every enabled column is text again, the box is
                    // re-enabled but stays unchecked.
                    if (hasOtherType()) {
                        mCbCreateGrid.setEnabled(false);
                        mCbCreateGrid.setChecked(false);
                    } else {
                        mCbCreateGrid.setEnabled(true);
                    }
                });
                mSelectDialog.show();
            }

            @Override
            public void onDisable(ExcelColumnEntity entity, int position) {
                ExcelColumnEntity entity1 = mAdapter.getData().get(position);
                // A disabled row is left out of hasOtherType and of the returned list. Disabling
                // the only non-text column therefore frees the grid box again.
                entity1.disable = !entity1.disable;
                mAdapter.notifyItemChanged(position);

                if (hasOtherType()) {
                    mCbCreateGrid.setEnabled(false);
                    mCbCreateGrid.setChecked(false);
                } else {
                    mCbCreateGrid.setEnabled(true);
                }
            }
        });
        rvColumnName.setAdapter(mAdapter);

        // Grid and header are exclusive. Checking grid clears and locks the header box; unchecking
        // grid only unlocks it and leaves it unchecked.
        mCbCreateGrid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mCbAddColumnName.setChecked(false);
                mCbAddColumnName.setEnabled(false);
            } else {
                mCbAddColumnName.setEnabled(true);
            }
        });
    }

    private void initData() {
        String fileName = getIntent().getStringExtra(EXTRA_EXCEL_PATH);
        // The extra holds a file name, and the readable path comes from the app's Excel folder.
        String path = FileManager.getExcelFile(fileName).getPath();
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(R.string.analyzing);
        // The dialog is non-cancelable so the list can't be used before the columns load. Each
        // branch below dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Parsing runs on an io thread, and UI updates are posted back through runOnUiThread. The
        // observable emits nothing; it only moves this block off the main thread.
        Observable.create(emitter -> {
            List<List<String>> excelListData = ExcelParser.readExcel(path);
            if (excelListData != null && !excelListData.isEmpty()) {
                // Only the first row is used, and each of its cells becomes one bindable column.
                // For example, a first row [Name, Price] gives two entities with column indexes 0
                // and 1.
                mFirstColumn = excelListData.get(0);
                if (!mFirstColumn.isEmpty()) {
                    List<ExcelColumnEntity> entityList = BindExcelAdapter.convertToExcelColumnEntity(mFirstColumn);
                    runOnUiThread(() -> {
                        mAdapter.setData(entityList);
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    });
                } else {
                    // A first row with no cells is handled the same way as an unreadable or empty
                    // file.
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        ToastUtil.toastCenter(BindExcelActivity.this, R.string.tip_excel_error);
                    });
                }
            } else {
                dialog.dismiss();
                runOnUiThread(() -> {
                    ToastUtil.toastCenter(BindExcelActivity.this, R.string.tip_excel_error);
                });
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }
}
