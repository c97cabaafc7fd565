/*
 * Lets the user set print concentration, page, copy count and paging order, then hands these back
 * to the caller as a result. The caller passes its page count in PRINT_PAGE. The confirm icon
 * returns the chosen values under the same key constants once a printer is connected, and
 * otherwise sends the user to the printer list. onResume refreshes the printer name after
 * returning from that list.
 */
package com.project.aimotech.phomemom110.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basicres.widget.NumberAdjuster;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;

public class PrintActivity extends StateActivity {

    /**
     * Intent extra keys shared with the caller for passing the page count in and returning the
     * chosen settings.
     */
    public static final String EXTRA_EXCEL_PATH = "excel_path";
    public static final String RPINT_COUNT = "PRINT_COUNT";
    public static final String AUTO_PAGING = "AUTO_PAGING";
    public static final String MAX_PAGE = "MAX_PAGE";
    public static final String PRINT_CONCENTRATION = "PRINT_CONCENTRATION";
    public static final String PRINT_PAGE = "PRINT_PAGE";

    public static boolean isOpen;

    private TextView mTvPrinter;
    private NumberAdjuster mNumAdjConcentration;
    private NumberAdjuster mNumAdjPage;
    private NumberAdjuster mNumAdjCount;
    private Switch mSwitchAutoPaging;
    private TextView mTvPagingMode;
    private CardView mCvMoreSetting;
    private String mExcelPath;

    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_print_activity);
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        ImageView moreSetting = new ImageView(this);
        // Finishes with a result only when a printer is connected; if none is, it opens the
        // printer list with Request_Connect set while this screen stays open, so the user can
        // confirm again on return.
        moreSetting.setOnClickListener(v -> {
            if (PrinterInfo.isConnect) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                // The adjuster values are cast to int before being stored under the keys the
                // caller reads.
                data.putExtra(PRINT_CONCENTRATION, (int) mNumAdjConcentration.getValue());
                data.putExtra(PRINT_PAGE, (int) mNumAdjPage.getValue());
                data.putExtra(RPINT_COUNT, (int) mNumAdjCount.getValue());
                data.putExtra(AUTO_PAGING, mSwitchAutoPaging.isChecked());
                finish();
            } else {
                Intent intent = new Intent(this, PrinterListActivity.class);
                intent.putExtra("Request_Connect", true);
                startActivity(intent);
            }
        });
        moreSetting.setImageResource(R.mipmap.common_icon_confirm);
        addRightIcon(moreSetting, ScreenUtil.dp2px(35.0F));
        mTvTitle.setText(R.string.print);
    }

    private void initView() {
        mTvPrinter = findViewById(R.id.tv_printer);
        mNumAdjConcentration = findViewById(R.id.numadj_concentration);
        mNumAdjPage = findViewById(R.id.numadj_page);
        mNumAdjCount = findViewById(R.id.numadj_count);
        mSwitchAutoPaging = findViewById(R.id.switch_auto_paging);
        mTvPagingMode = findViewById(R.id.tv_paging_mode);
        mCvMoreSetting = findViewById(R.id.cv_more_setting);

        mNumAdjConcentration.setValue(LabelProperty.concentration);
        // The label shows the page order: when on, the whole set repeats per copy; when off, each
        // page repeats before the next.
        mSwitchAutoPaging.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                mTvPagingMode.setText("1,2,3;1,2,3");
            else
                mTvPagingMode.setText("1,1;2,2;3,3");
        });
    }

    private void initData() {
        // The page count arrives in PRINT_PAGE and defaults to 0 when absent; at 0 or 1 the page
        // selector and its label are disabled, and a count of 3 makes 3 the adjuster's max.
        int maxPage = getIntent().getIntExtra(PRINT_PAGE, 0);
        if (maxPage <= 1){
            findViewById(R.id.tv_page).setEnabled(false);
            mNumAdjPage.setEditable(false);
            mNumAdjPage.setEnabled(false);
        }else {
            mNumAdjPage.setMax(maxPage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTvPrinter.setText(PrinterInfo.name);
    }

    /**
     * Opens the printer list without Request_Connect, unlike the confirm icon.
     */
    public void selectPrinter(View view) {
        startActivity(new Intent(this, PrinterListActivity.class));
    }

    public void moreSetting(View view) {
        startActivity(new Intent(this, PrintMoreSettingActivity.class));
    }
}
