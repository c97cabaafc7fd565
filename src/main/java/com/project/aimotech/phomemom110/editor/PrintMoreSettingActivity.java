/*
 * Shows the extra print settings screen, with a hard-coded title and a next-step label in the
 * accent color added to the toolbar's right side.
 */
package com.project.aimotech.phomemom110.editor;

import android.os.Bundle;
import android.widget.TextView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

public class PrintMoreSettingActivity extends StateActivity {

    public static final String EXTRA_EXCEL_PATH = "excel_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_more_setting);
        initToolBar();
        initViews();
    }

    /**
     * Called after initToolBar in onCreate, the same order PrintActivity uses before touching
     * mTvTitle.
     */
    private void initViews() {
        mTvTitle.setText("更多设置");
        TextView mTvNextStep = new TextView(this);
        mTvNextStep.setTextColor(getResources().getColor(R.color.theme_text_accent));
        mTvNextStep.setText(R.string.next_step);
        addRightIcon(mTvNextStep);
    }
}
