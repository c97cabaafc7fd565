/*
 * Stand-in for the Baidu OCR UI library's CameraActivity (no registry serves the SDK; there is no
 * camera here). The host puts the picture at the path the caller passes as "outputFilePath": the
 * activity returns RESULT_OK when a picture is there, and cancels when there is none.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class CameraActivity extends Activity {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        File picture = path == null ? null : new File(path);
        if (picture != null && picture.isFile() && picture.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_OUTPUT_FILE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
