/*
 * Lists the Excel files the app has saved and returns the one the user picks. onResume reloads the
 * file list on an io thread and rebuilds ExcelAdapter each time, marking the file named in the
 * launching intent as in use. If the intent sets EXTRA_IS_IMPORT_EXCEL, a pick first opens
 * BindExcelActivity, and its column choices are forwarded with the file name in this screen's
 * result. Otherwise the file name is returned at once. Two buttons launch another app by package
 * name.
 */
package com.project.aimotech.phomemom110.excel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExcelActivity extends StateActivity {
	/**
	 * This key both reads the currently used file from the launching intent and returns the chosen
	 * file name.
	 */
	public static final String RESULT_DATA_KEY_PATH = "NAME";
	public static final String EXTRA_IS_IMPORT_EXCEL = "IsImportExcel";
	private RecyclerView mRvExcelList;
	private ExcelAdapter mAdapterExcel;
	/**
	 * Remembered at pick time so the name can be added to the result when BindExcelActivity
	 * returns.
	 */
	private String mCurrentExcelName;

	public static final int REQUEST_FOR_COLUMN_DATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_activity);
		initToolBar();
		mRvExcelList = findViewById(R.id.rv_excel);

		findViewById(R.id.tv_wechat).setOnClickListener(v -> {
			gotoThirdAppShare("com.tencent.mm");
		});
		findViewById(R.id.tv_qq).setOnClickListener(v -> {
			gotoThirdAppShare("com.tencent.mobileqq");
		});
	}

	/**
	 * getLaunchIntentForPackage gives null when the package is not installed, and startActivity
	 * then throws. The catch turns that into a toast.
	 */
	private void gotoThirdAppShare(String pkg) {
		try {
			//获取要启动应用的Intent
			Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
			startActivity(intent);
		} catch (Exception e) {
			ToastUtil.toastCenter(this, R.string.tip_un_install_client);
			e.printStackTrace();
		}
	}

	@Override
	protected void initToolBar() {
		super.initToolBar();
		mTvTitle.setText(R.string.excel_file);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so files added while this screen was in the background appear on
		// return.
		Observable.create(emitter -> {
			List<String> excelFiles = FileManager.getExcelFiles();
			runOnUiThread(() -> {
				showExcel(excelFiles);
			});
		}).subscribeOn(Schedulers.io()).subscribe();
	}

	private void showExcel(List<String> excels) {
		// With no files, the list is hidden here. The adapter's onEmpty hides the list when the
		// last file is deleted.
		if (excels != null && excels.size() > 0) {
			mRvExcelList.setVisibility(View.VISIBLE);
			mAdapterExcel = new ExcelAdapter(ExcelActivity.this, excels) {
				@Override
				public void onEmpty() {
					mRvExcelList.setVisibility(View.GONE);
				}

				@Override
				public void onItemClick(String fileName) {
					// Importing into a label first lets the user bind the file's columns.
					if (getIntent().getBooleanExtra(EXTRA_IS_IMPORT_EXCEL, false)) {
						mCurrentExcelName = fileName;
						BindExcelActivity.gotoBindExcelActivityForResult(ExcelActivity.this, fileName, REQUEST_FOR_COLUMN_DATA);
					} else {
						returnData(fileName);
					}
				}
			};
			// Marks the file the caller already uses; the adapter neither opens nor deletes that
			// row.
			String selectedFile = getIntent().getStringExtra(RESULT_DATA_KEY_PATH);
			if (!StringUtil.isEmpty(selectedFile)) {
				mAdapterExcel.setSelectedFile(selectedFile);
			}
			mRvExcelList.setLayoutManager(new LinearLayoutManager(ExcelActivity.this));
			mRvExcelList.setAdapter(mAdapterExcel);
		} else {
			mRvExcelList.setVisibility(View.GONE);
		}
	}

	private void returnData(String filename) {
		Intent intent = new Intent();
		intent.putExtra(RESULT_DATA_KEY_PATH, filename);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from BindExcelActivity gives null data, so the list stays open. Otherwise this
		// screen always finishes. An empty or missing column list finishes with no result set; a
		// non-empty one passes on the columns, both flags (false when absent) and the file name.
		if (requestCode == REQUEST_FOR_COLUMN_DATA && data != null) {
			List selectList = (ArrayList) data.getSerializableExtra(BindExcelActivity.EXTRA_SELECTED_LIST);
			if (selectList != null && !selectList.isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra(BindExcelActivity.EXTRA_SELECTED_LIST, (Serializable) selectList);
				intent.putExtra(BindExcelActivity.EXTRA_SHOW_HEADER,
						data.getBooleanExtra(BindExcelActivity.EXTRA_SHOW_HEADER, false));
				intent.putExtra(BindExcelActivity.EXTRA_CREATE_GRID,
						data.getBooleanExtra(BindExcelActivity.EXTRA_CREATE_GRID, false));
				intent.putExtra(RESULT_DATA_KEY_PATH, mCurrentExcelName);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}
}
