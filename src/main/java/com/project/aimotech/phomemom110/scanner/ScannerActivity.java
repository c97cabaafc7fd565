/*
 * Runs a code-scanning camera screen and returns the decoded text to the caller. Scanning comes
 * from CaptureActivity, which calls onScanSuccess. When the intent asks for it, an album button
 * requests storage permission. Once permission is granted, the button opens a Matisse picker for
 * one image. The chosen file is decoded with QrcodeUtil while a loading dialog is shown. Closing
 * that dialog, or destroying the activity, calls CodeUtil.cancelAnalyze to stop an analysis that
 * is still running.
 */
package com.project.aimotech.phomemom110.scanner;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.scanner.activity.CaptureActivity;
import com.project.aimotech.scanner.util.CodeUtil;
import com.project.aimotech.scanner.util.QrcodeUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class ScannerActivity extends CaptureActivity {
    public static final String KEY_SCANN_RESULT = "scan_result";
    public static final String KEY_SHOW_ALBUM = "show_album";
    public static final String KEY_LABEL_NAME = "LABEL_NAME";

    /**
     * Request code for the storage permission; onPermissionsGranted uses it to tell the album
     * request apart from the base class's own requests.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 27137;
    /**
     * Request code for the Matisse picker; onActivityResult matches it to handle only the image
     * selection.
     */
    private static final int REQUEST_CODE_CHOOSE = 1;

    private TextView tvAlbum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flicking);
        initToolBar();

        // Dismissing the loading dialog by any means also cancels the image analysis, so a user
        // who backs out of the dialog stops the decode.
        getLoadingDialog().setOnDismissListener(dialog -> CodeUtil.cancelAnalyze());
    }

    @Override
    protected void initStatus() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#60000000"));
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setToobarColor(Color.parseColor("#60000000"));
        mTvTitle.setTextColor(Color.WHITE);
        mIvLeftIcon.setImageResource(R.mipmap.common_icon_back_white);
        String labelName = getIntent().getStringExtra(KEY_LABEL_NAME);
        mTvTitle.setText(R.string.scan);
        // The album button exists only when the caller passes KEY_SHOW_ALBUM as true; otherwise
        // tvAlbum stays null.
        if(getIntent().getBooleanExtra(KEY_SHOW_ALBUM, false)){
            tvAlbum = new TextView(this);
            tvAlbum.setText(R.string.album);
            tvAlbum.setTextColor(getResources().getColor(R.color.white));
            // Tapping the button only requests permission; the picker opens later, in
            // onPermissionsGranted.
            tvAlbum.setOnClickListener(view -> requestPermissions(REQUEST_PERMISSION_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.permission_write));
            this.addRightIcon(tvAlbum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            List<String> result = Matisse.obtainPathResult(data);
            // An empty selection does nothing; only the first path is decoded, since the picker
            // allows a single item.
            if(result.size() > 0){
                String path = result.get(0);
                try {
                    getLoadingDialog().show();
                    QrcodeUtil.analyzeBitmap(path,new QrcodeUtil.AnalyzeBitmapCallbackInterface() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            // The callback may run off the UI thread, so the dialog is dismissed
                            // through runOnUiThread, and onScanSuccess then finishes with the
                            // decoded text.
                            runOnUiThread(() -> getLoadingDialog().dismiss());
                            onScanSuccess(result);
                        }
                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(() -> {
                                getLoadingDialog().dismiss();
                                // On a failed decode the user sees a toast and the whole activity
                                // closes without setting a result.
                                ToastUtil.toastCenter(ScannerActivity.this, R.string.fail_to_recognize);
                                finish();
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any analysis still running so it cannot deliver a result after the activity is
        // gone.
        CodeUtil.cancelAnalyze();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(requestCode == REQUEST_PERMISSION_STORAGE){
            Matisse.from(ScannerActivity.this)
                    .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                    .maxSelectable(1)
                    .forResult(REQUEST_CODE_CHOOSE);
        } else {
            // Permission grants for other request codes go to CaptureActivity.
            super.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    protected void onScanSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SCANN_RESULT,result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getCropViewId() {
        return R.id.capture_crop_view;
    }

    @Override
    protected int getLineId() {
        return R.id.iv_qr_scan_line;
    }
}
