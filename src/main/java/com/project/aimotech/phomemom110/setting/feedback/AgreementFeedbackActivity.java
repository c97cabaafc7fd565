/*
 * Runs the feedback screen: the user picks a feedback type, types up to 500 characters, may choose
 * a printer name and may attach up to four pictures through the Matisse picker. The picker result
 * replaces mImgPathList and the adapter's tiles together. Submit is enabled only when there is
 * trimmed text and a nonzero mFeedbackType. submit uploads any pictures first and passes the
 * returned URL JSON on to sendSuggestion. A success closes the screen; any failure turns the
 * button back on.
 */
package com.project.aimotech.phomemom110.setting.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ProductionNameListDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

public class AgreementFeedbackActivity extends StateActivity {
    private RecyclerView mRvImgList;
    private SelectImageAdapter mAdapter;
    private Button mBtnSubmit;

    private static final int REQUEST_IMG = 1;
    private TextView mTvImgCount;
    private final int MAX_IMG_COUNT = 4;
    private TextView mTvFontCount;
    private final int MAX_FONT_COUNT = 500;
    /**
     * Both labels fill in a count through %d, but the 4 and 500 in them are fixed text, so they
     * must be changed by hand along with MAX_IMG_COUNT and MAX_FONT_COUNT.
     */
    private String mStrImgCountFormat = "（%d/4）";
    private String mStrFontCount = "%d/500";
    private EditText mEtContent;
    private RadioGroup mRgFeedbackType;
    /**
     * Stays 0 until a radio button is checked, then becomes 1 for the advise button and 2 for any
     * other; it is sent as its decimal string.
     */
    private int mFeedbackType;
    private ProductionNameListDialog mProductionNameListDialog;
    private TextView mTvSelectedPrinterName;
    private EditText mEtContactNumber;
    /**
     * Replaced as a whole by each picker result; submit reads it to decide whether an upload step
     * is needed.
     */
    private List<String> mImgPathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_feedback);
        initToolBar();
        setTitle("意见反馈");

        initViews();
    }

    private void initViews() {
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(v -> submit());

        mRvImgList = (RecyclerView) findViewById(R.id.rv_img_list);
        mRvImgList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new SelectImageAdapter(this);
        // Any tile, picture or add slot, opens the picker for up to four pictures with camera
        // capture through the app's file provider; the choice returns to onActivityResult under
        // REQUEST_IMG.
        mAdapter.setOnItemClickListener(() -> Matisse.from(AgreementFeedbackActivity.this)
                .countable(true)
                .maxSelectable(MAX_IMG_COUNT)
                .captureStrategy(new CaptureStrategy(true,
                        "com.project.aimotech.phomemom110.fileprovider",
                        "capture"))
                .forResult(REQUEST_IMG)
        );
        mRvImgList.setAdapter(mAdapter);

        mTvImgCount = (TextView) findViewById(R.id.tv_img_count);
        mTvImgCount.setText(String.format(mStrImgCountFormat,0));

        mTvFontCount = (TextView) findViewById(R.id.tv_font_count);
        mTvFontCount.setText(String.format(mStrFontCount,0));

        mRgFeedbackType = (RadioGroup) findViewById(R.id.rg_feedback_type);
        // The callback reads mEtContent, which is assigned further down; this works because it can
        // only run after initViews has returned.
        mRgFeedbackType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radiobutton_advise)
                mFeedbackType = 1;
            else
                mFeedbackType = 2;
            // Choosing a type after typing enables submit here; afterTextChanged covers the other
            // order.
            if (!TextUtils.isEmpty(mEtContent.getText().toString().trim()))
                mBtnSubmit.setEnabled(true);
        });

        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.setMaxLines(MAX_FONT_COUNT);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, while the check below trims it first, so three
                // spaces show 3/500 but keep submit disabled.
                mTvFontCount.setText(String.format(mStrFontCount,s.length()));

                // submit is enabled only with content and a chosen feedback type
                if (s.toString().trim().length() > 0) {
                    if (mFeedbackType != 0)
                        mBtnSubmit.setEnabled(true);
                } else
                    mBtnSubmit.setEnabled(false);
            }
        });

        mTvSelectedPrinterName = findViewById(R.id.tv_selected_printer_name);
        // The dialog is built on the first tap and then reused; a chosen name goes into the label
        // that sendSuggestion later reads.
        findViewById(R.id.ll_select_printer).setOnClickListener(v->{
            if (mProductionNameListDialog == null) {
                mProductionNameListDialog = new ProductionNameListDialog(this, loadMachine());
                mProductionNameListDialog.setItemSelectedListener(machineName -> mTvSelectedPrinterName.setText(machineName));
            }
            mProductionNameListDialog.show();
        });
    }



    private List<String> loadMachine() {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMG) {
            // A null Intent leaves the current pictures as they are. A result replaces the whole
            // selection instead of adding to it, so picking 2 and then 3 pictures leaves 3.
            if (data != null) {
                List<String> imgPathList = Matisse.obtainPathResult(data);
                // The activity and the adapter now hold this same list object.
                mImgPathList = imgPathList;
                mAdapter.setDataAndRefresh(imgPathList);
                mTvImgCount.setText(String.format(mStrImgCountFormat,imgPathList.size()));
            }
        }
    }

    /**
     * Uploads the pictures first, then sends the text, its type and the printer name with the
     * returned picture URLs.
     */
    private void submit() {
        // Stays disabled for the whole request so a second tap cannot send twice; only
        // onSubmitFailed turns it back on, and a success finishes the activity.
        mBtnSubmit.setEnabled(false);
        D30Api api = new D30Api();
        // With no pictures the upload is skipped and the URL list is sent as null.
        if (mImgPathList.isEmpty()) {
            sendSuggestion(api, null);
            return;
        }
        api.uploadFiles(mImgPathList, new ApiCallback<String>() {
            @Override
            public void onSuccess(String urlListJson) {
                // The upload returns one JSON string of picture URLs, which is forwarded
                // unchanged.
                sendSuggestion(api, urlListJson);
            }

            @Override
            public void onFailed(int errCode) {
                onSubmitFailed();
            }

            @Override
            public void onException(Throwable throwable) {
                onSubmitFailed();
            }
        });
    }

    private void sendSuggestion(D30Api api, String urlListJson) {
        // The printer name is whatever text the label shows, including its default text if no
        // printer was picked.
        api.uploadSuggestion(String.valueOf(mFeedbackType),
                mTvSelectedPrinterName.getText().toString(),
                mEtContent.getText().toString(),
                urlListJson,
                new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer id) {
                        ToastUtil.toastCenter(AgreementFeedbackActivity.this, R.string.submit_success);
                        finish();
                    }

                    @Override
                    public void onFailed(int errCode) {
                        onSubmitFailed();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onSubmitFailed();
                    }
                });
    }

    /**
     * Shared by the failure and exception paths of both requests, so the user can retry from
     * either step.
     */
    private void onSubmitFailed() {
        mBtnSubmit.setEnabled(true);
        ToastUtil.toastCenter(this, R.string.network_error);
    }
}
