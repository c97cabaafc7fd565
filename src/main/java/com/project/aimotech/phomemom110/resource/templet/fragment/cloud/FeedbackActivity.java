/*
 * Collects a feedback form with an industry, an email address, a label and up to eight pictures,
 * and sends it with ResourceApi. Submit checks the three text fields in order, then uploadImages
 * uploads the selected pictures and hands the returned URLs to submitContent. When the adapter
 * reports no selection, it calls submitContent with null instead. Picking pictures first requests
 * storage permissions; once they are granted the Matisse picker opens, and its paths come back
 * through onActivityResult into the picture adapter. One loading dialog spans both network steps,
 * and every end path of submitContent and of a failed upload dismisses it.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends StateActivity {

    private Button mBtnSubmit;
    private PictureAdapter mAdapterPicture;
    private Dialog mDialogLoading;
    private EditText mEtIndustry;
    private EditText mEtEmail;
    private EditText mEtLabel;
    private RecyclerView mRvPicture;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.templet_feedback_activity);
        initToolBar();
        initView();
        initPicture();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvTitle.setText(R.string.activity_feedback);
    }

    private void initView() {
        mEtIndustry = findViewById(R.id.et_industry);
        mEtEmail = findViewById(R.id.et_email);
        mEtLabel = findViewById(R.id.et_label);
        mRvPicture = findViewById(R.id.rv_picture);
        mBtnSubmit = findViewById(R.id.btn_submit);
        // Checks stop at the first failure, each with its own toast: an empty industry, then an
        // email not matching the platform's email pattern, then an empty label. Only a form that
        // passes all three reaches the upload.
        mBtnSubmit.setOnClickListener(v -> {
            if (StringUtil.isEmpty(mEtIndustry.getText().toString())) {
                Toast.makeText(this, R.string.tip_industry_null, Toast.LENGTH_SHORT).show();
                return;
            }
            String email = mEtEmail.getText().toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, R.string.tip_email_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isEmpty(mEtLabel.getText().toString())) {
                Toast.makeText(this, R.string.tip_label_null, Toast.LENGTH_SHORT).show();
                return;
            }
            uploadImages();
        });
    }

    private void initPicture() {
        // The adapter starts with eight null slots, the same limit of 8 used to size the picker in
        // onPermissionsGranted.
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            images.add(null);
        }
        mAdapterPicture = new PictureAdapter(getApplicationContext(), images) {

            @Override
            protected void selectPicture() {
                // Only asks for storage permissions here; the picker itself opens in
                // onPermissionsGranted.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE};
                requestPermissions(PERMISSION_WRITE, permissions, R.string.permission_write);
            }
        };
        mRvPicture.setAdapter(mAdapterPicture);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_IMAGE_PICKER matches forResult(REQUEST_CODE_IMAGE_PICKER) in onPermissionsGranted.
        if (resultCode == RESULT_OK && requestCode == RequestCode.REQUEST_CODE_IMAGE_PICKER) {
            List<String> result = Matisse.obtainPathResult(data);
            mAdapterPicture.add(result);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Allows only the remaining slots, so with 3 pictures already selected at most 8 - 3 = 5
        // more can be picked. Camera capture is enabled, saving photos through the app's file
        // provider authority under the capture directory.
        Matisse.from(FeedbackActivity.this)
                .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                .maxSelectable(8 - mAdapterPicture.getSelectedSize())
                .forResult(RequestCode.REQUEST_CODE_IMAGE_PICKER);
    }

    private void uploadImages() {
        // The dialog is created once and reused across submits.
        if (mDialogLoading == null) {
            mDialogLoading = new LoadingDialog(this);
        }
        mDialogLoading.show();
        List<String> images = mAdapterPicture.getSelectedList();
        if (images == null) {
            submitContent(null);
            return;
        }
        ResourceApi resourceApi = new ResourceApi();
        resourceApi.uploadIndustryCollectionFile(images, new ApiCallback<String>() {
            @Override
            public void onSuccess(String urls) {
                // Strips brackets and quotes to turn an array-style string into a plain comma
                // list, so ["a.png","b.png"] becomes a.png,b.png, which is sent as the urls field.
                String uploadedUrls = urls.replace("[", "").replace("]", "").replace("\"", "");
                String[] split = uploadedUrls.split(",");
                submitContent(uploadedUrls);
            }

            @Override
            public void onFailed(int code) {
                mDialogLoading.dismiss();
                Toast.makeText(getApplicationContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable e) {
                mDialogLoading.dismiss();
                Toast.makeText(getApplicationContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the form fields when the request is built, after any upload has finished; urls is null
     * when no pictures were selected.
     */
    private void submitContent(String urls) {
        String industry = mEtIndustry.getText().toString();
        String email = mEtEmail.getText().toString();
        String label = mEtLabel.getText().toString();
        ResourceApi resourceApi = new ResourceApi();
        resourceApi.saveIndustryInfo(email, label, urls, industry, new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mDialogLoading.dismiss();
                Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                // After the success toast, finish runs 500 ms later through a delayed post on the
                // decor view.
                getWindow().getDecorView().postDelayed(() -> {
                    finish();
                }, 500);
            }

            @Override
            public void onFailed(int code) {
                mDialogLoading.dismiss();
                Toast.makeText(getApplicationContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable e) {
                mDialogLoading.dismiss();
                Toast.makeText(getApplicationContext(), R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
