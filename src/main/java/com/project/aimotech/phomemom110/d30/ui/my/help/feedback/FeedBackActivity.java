/*
 * Collects a feedback report: a category from a radio group, optional contact text, free text with
 * a live character counter, and up to four picked images. Submit first uploads the selected image
 * paths, strips brackets and quotes from the returned string to get a comma-separated URL list,
 * then sends the suggestion with it; with no images it sends the suggestion with a null image
 * value at once. mSubmitting blocks repeat taps while a request runs and is reset only on failure.
 * Image picking runs through a storage permission request, the picker, then onActivityResult.
 */
package com.project.aimotech.phomemom110.d30.ui.my.help.feedback;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.utils.KeyBoardUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;
import java.util.Locale;

/**
 * 客服与帮助-意见反馈
 */
public class FeedBackActivity extends D30StateActivity {

    private EditText mEtContactNumber, mEtContent;
    private Button mBtnSubmit;
    private RecyclerView mRvImgList;

    private SelectImageAdapter mAdapter;
    private TextView mImageCount;
    private TextView mTvFontCount;
    private RadioGroup mRgFeedbackType;
    /**
     * 最多输入500个字
     */
    private final int MAX_FONT_COUNT = 500;
    /**
     * Counter format; with 12 characters typed it reads "12/500".
     */
    private String mStrFontCount = "%d/" + MAX_FONT_COUNT;
    /**
     * Category text sent to the server; starts as the value for the non-advice button and is
     * rewritten whenever the radio group changes.
     */
    private String mFeedbackType = "意见反馈";
    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_IMG = 1;
    private D30Api mD30Api;
    /**
     * True from a submit tap until a failure callback; success closes the screen, so it is not
     * cleared there.
     */
    private boolean mSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_feed_back);

        initToolBar();
        mD30Api = new D30Api();
        initViews();

    }


    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press-down of a gesture is checked, so the keyboard closes when a touch starts
        // outside the focused field; the event is still dispatched afterwards, so the touched view
        // receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyBord(v, ev)) {
                KeyBoardUtils.closeSoftKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断触摸点是否在当前输入框之外
     */
    protected boolean isShouldHideKeyBord(View v, MotionEvent event) {

        // Only a focused EditText can trigger hiding; any other focused view, or null, returns
        // false.
        if (v instanceof EditText) {
            // Field bounds and touch point are both in window coordinates; e.g. a field at
            // (40,200) sized 300x100 keeps the keyboard for a touch at (100,250) and hides it at
            // (100,320). Edges count as outside because the comparisons are strict.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void initViews() {
        setTitle(getString(R.string.d30_problem));
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(view -> {
            if (mSubmitting) {
                return;
            }
            // Set before the upload starts so a second tap during the network round trip returns
            // at the guard above.
            mSubmitting = true;
            uploadImg();
        });

        mRvImgList = (RecyclerView) findViewById(R.id.rv_img_list);
        // Thumbnails scroll in one horizontal row.
        mRvImgList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new SelectImageAdapter(this);
        mAdapter.setOnItemClickListener(new SelectImageAdapter.ItemClickListener() {

            @Override
            public void onClick() {

                String[] Permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // The picker opens only after this request succeeds, in onPermissionsGranted with
                // PERMISSION_WRITE.
                requestPermissions(PERMISSION_WRITE, Permissions, R.string.permission_write);
            }

            @Override
            public void onDeletePhoto(int position, String photoPath) {
                mAdapter.getData().remove(position);//删除相应路径
                // Every row is rebound because each tile's delete listener captures its position
                // at bind time, and positions after the removed one shift down by one.
                mAdapter.notifyDataSetChanged();

                List<String> results = mAdapter.getData();
                // An empty list clears the label instead of showing "(0/4)"; three remaining
                // images show "(3/4)".
                if (results.size() == 0) {
                    mImageCount.setText("");
                } else {
                    mImageCount.setText(String.format(Locale.getDefault(), "(%d/4)", results.size()));
                }
            }
        });
        mRvImgList.setAdapter(mAdapter);

        mEtContactNumber = (EditText) findViewById(R.id.et_contact_number);
        mImageCount = (TextView) findViewById(R.id.imageCountView);

        mTvFontCount = (TextView) findViewById(R.id.tv_font_count);
        mTvFontCount.setText(String.format(mStrFontCount, 0));

        mRgFeedbackType = (RadioGroup) findViewById(R.id.rg_feedback_type);
        // Picking a category re-enables submit when the content already has non-blank text;
        // mEtContent is assigned below, but this listener only runs on a later user tap.
        mRgFeedbackType.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radiobutton_advise) {
                mFeedbackType = "功能建议";
            } else {
                mFeedbackType = "意见反馈";
            }
            if (!TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                mBtnSubmit.setEnabled(true);
            }
        });

        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.setMaxLines(MAX_FONT_COUNT);

        // While a finger is on the content field, the parent is told not to intercept, so dragging
        // scrolls the text instead of the enclosing layout; ACTION_UP releases the lock. Returning
        // false lets the EditText handle the touch normally.
        mEtContent.setOnTouchListener((view, event) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter uses the raw length including spaces, so "  hi" counts as 4.
                mTvFontCount.setText(String.format(mStrFontCount, editable.length()));
                // The button stays enabled only while the trimmed content is non-empty.
                if (editable.toString().trim().length() > 0) {
                    if (!TextUtils.isEmpty(mFeedbackType)) {
                        mBtnSubmit.setEnabled(true);
                    }
                } else {
                    mBtnSubmit.setEnabled(false);
                }
            }
        });
    }

    private void uploadImg() {
        // The adapter holds local file paths from the picker; they are uploaded first because the
        // suggestion request carries image URLs, not files.
        if (!mAdapter.getData().isEmpty()) {

            mD30Api.uploadFiles(mAdapter.getData(), new ApiCallback<String>() {

                @Override
                public void onSuccess(String url) {

                    // A returned string such as ["a.jpg","b.jpg"] becomes a.jpg,b.jpg, which is
                    // sent as the image value.
                    String regex = url.replace("[", "").replace("]", "").replace("\"", "");
                    regex.split(",");

                    submit(regex);
                }

                @Override
                public void onFailed(int errCode) {
                    // A failure at either step clears mSubmitting, so the user can tap submit
                    // again.
                    onSubmitFailed();
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    onSubmitFailed();
                }
            });

        } else {
            // With no images, the suggestion goes out directly with a null image argument.
            submit(null);
        }
    }

    private void submit(String imgUrl) {
        // Contact and content are sent as typed, without trimming; contact may be empty.
        mD30Api.uploadSuggestion(mFeedbackType,
                mEtContactNumber.getText().toString(),
                mEtContent.getText().toString(),
                imgUrl,
                new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer id) {
                        ToastUtil.toastCenter(FeedBackActivity.this, R.string.d30_submit_success);
                        // Closing the screen ends the flow, so mSubmitting stays set.
                        finish();
                    }

                    @Override
                    public void onFailed(int errCode) {
                        onSubmitFailed();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        throwable.printStackTrace();
                        onSubmitFailed();
                    }
                });
    }

    private void onSubmitFailed() {
        mSubmitting = false;
        ToastUtil.toastCenter(this, R.string.submit_failed);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == PERMISSION_WRITE) {
            // The four-image limit matches the adapter's four slots and the "(n/4)" label;
            // captured photos are written through the app's file provider authority.
            Matisse.from(this)
                    .countable(true)
                    .maxSelectable(4)
                    .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                    .setMaximumNumberTipString(String.format(getString(R.string.d30_max_can_add_picture_count), 4))
                    .D30ForResult(REQUEST_IMG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMG) {
            // A null result Intent leaves the current images unchanged; otherwise the returned
            // path list replaces the adapter's list as a whole rather than adding to it.
            if (data != null) {
                List<String> results = Matisse.obtainPathResult(data);
                mAdapter.setDataAndRefresh(results);

                if (results.size() == 0) {
                    mImageCount.setText("");
                } else {
                    mImageCount.setText(String.format(Locale.getDefault(), "(%d/4)", results.size()));
                }
            }
        }
    }
}
