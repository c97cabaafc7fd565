/*
 * Copies a file opened from another app into the app's Excel folder. onCreate keeps the intent's
 * URI and asks for storage permissions. The copy happens in onPermissionsGranted, and a denial
 * ends the screen with a failure toast. For file URIs the saved name is taken from the path;
 * otherwise it is the provider's display name.
 */
package com.project.aimotech.phomemom110.excel;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class FaxActivity extends BaseActivity {

	private Uri mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUri = getIntent().getData();
		requestPermissions(PERMISSION_WRITE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.permission_write);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		super.onPermissionsGranted(requestCode, perms);
		// With no URI nothing is copied, and the screen stays open.
		if (mUri != null) {
			InputStream inputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(mUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String fileName;
			if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme())){
				fileName = FileUtil.getFileName(mUri.getPath());
			} else {
				fileName = getFileNameFromURI(mUri);
			}
			File file = FileManager.getExcelFile(fileName);
			boolean ret = false;
			if (inputStream != null) {
				int count = 0;
				// Makes up to three copy attempts from the same stream and stops at the first
				// success.
				while (!ret && count <= 2) {
					ret = FileUtil.copyFileByStream(inputStream, file);
					count++;
				}
			}
			// On failure the screen stays open after the toast.
			if (ret) {
				Toast.makeText(this, R.string.tip_excel_import_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.tip_excel_import_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		Toast.makeText(this, R.string.tip_excel_import_fail, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Asks the provider for DISPLAY_NAME and keeps only the part after the last path separator.
	 */
	private String getFileNameFromURI(Uri uri) {
		String[] returnCursor = {OpenableColumns.DISPLAY_NAME};
		Cursor query = getContentResolver().query(uri, returnCursor, null, null, null);
		String displayName;
		try {
			query.moveToFirst();
			int columnIndex = query.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
			displayName = query.getString(columnIndex);
		} finally {
			query.close();
		}
		return displayName == null ? null : new File(displayName).getName();
	}
}
