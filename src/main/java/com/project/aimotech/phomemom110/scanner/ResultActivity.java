/*
 * Shows recognized text in an editable field and hands the edited text back to the caller.
 * onCreate fills the field from the incoming intent extra, and the toolbar's save button returns
 * the current text as a RESULT_OK result, then closes the activity.
 */
package com.project.aimotech.phomemom110.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;

public class ResultActivity extends BaseActivity {

    public static final String KEY_RESULT = "OCR_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_result_activity);
        initToolBar();
        // The incoming text is read under the literal key "ocr_result", while the text is returned
        // under KEY_RESULT ("OCR_RESULT").
        String result = getIntent().getStringExtra("ocr_result");
        EditText etResult = findViewById(R.id.et_result);
        etResult.setText(result);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        TextView tvSave = new TextView(this);
        tvSave.setTextSize(14);
        tvSave.setTextColor(getResources().getColor(R.color.theme_text_accent));
        tvSave.setText(R.string.save);
        // The field is read again at click time, so any edits the user made are what get returned.
        tvSave.setOnClickListener(v -> {
            EditText etResult = findViewById(R.id.et_result);
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT, etResult.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
        this.addRightIcon(tvSave);
        mTvTitle.setText(R.string.ocr);
    }
}
