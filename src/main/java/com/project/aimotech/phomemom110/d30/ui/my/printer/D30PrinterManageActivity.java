/*
 * Shows details of the connected printer: image, name, serial, MAC and version are read once from
 * PrinterInfo, while the auto power-off setting and battery level come asynchronously from
 * PrinterKit. Tapping the auto power row opens D30AutoPowerActivity for a result, and the returned
 * value is turned into a label with the same value-to-index table that screen uses. The remove
 * button asks for confirmation, then disconnects the printer and closes the screen.
 */
package com.project.aimotech.phomemom110.d30.ui.my.printer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.printer.PrinterKit;

public class D30PrinterManageActivity extends D30StateActivity {

    private ImageView mIvPrinter;
    private TextView mTvName;
    private TextView mTvAutoPower;
    private TextView mTvVersion;
    private TextView mTvBattery;
    private TextView mTvMac;
    private TextView mTvSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_printer_manage);

        initToolBar();
        initViews();
        // The printer value is mapped to an index into d30_auto_power_time to pick its label; for
        // example, 12 gives index 2.
        PrinterKit.getAutoPower(power -> {
            runOnUiThread(() -> {
                int key = getAutoPowerTimeIndex(power);
                mTvAutoPower.setText(getResources().getStringArray(R.array.d30_auto_power_time)[key]);
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery level is re-read every time the screen resumes and shown with a percent
        // sign, so 80 becomes "80%".
        PrinterKit.getBatter(battery -> {
            runOnUiThread(() -> {
                mTvBattery.setText(battery + "%");
            });
        });
    }

    private void initViews() {
        mIvPrinter = findViewById(R.id.iv_printer);
        mTvName = findViewById(R.id.tv_name);
        mTvAutoPower = findViewById(R.id.tv_auto_power);
        mTvVersion = findViewById(R.id.tv_version);
        mTvBattery = findViewById(R.id.tv_battery);
        mTvMac = findViewById(R.id.tv_mac);
        mTvSerial = findViewById(R.id.tv_serial);
        findViewById(R.id.rl_auto_power).setOnClickListener(view -> {
            startActivityForResult(new Intent(this, D30AutoPowerActivity.class), RequestCode.REQUEST_CODE_AUTO_POWER);
        });
        // These static values are read only once, at creation, and are not refreshed on resume.
        mIvPrinter.setImageResource(PrinterKit.getPrinterResourceId());
        mTvName.setText(PrinterInfo.name);
        mTvSerial.setText(PrinterInfo.serial);
        mTvMac.setText(PrinterInfo.mac);
        mTvVersion.setText(PrinterInfo.version);
        findViewById(R.id.btn_remove).setOnClickListener(view -> {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitleVisible(false);
            dialog.setPositive(R.string.d30_remove_printer);
            dialog.setPositiveTextColor(getResources().getColor(R.color.d30_colorAccent));
            dialog.setMessage(R.string.d30_confirm_delete_printer);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    // Once the user confirms, the printer is disconnected and this screen closes.
                    dialog.dismiss();
                    PrinterKit.disconnect();
                    finish();
                }
            });
            dialog.show();
        });
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // mTvTitle comes from the D30StateActivity toolbar set up by super.initToolBar(), so this
        // line must run after that call.
        mTvTitle.setText(R.string.d30_printer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result updates the label; leaving the choice screen with back keeps the old
        // label.
        if(resultCode==RESULT_OK) {
            if(requestCode==RequestCode.REQUEST_CODE_AUTO_POWER) {
                // When the extra is missing, 6 is used, which maps to index 1.
                int minute = data.getIntExtra(D30AutoPowerActivity.KEY_AUTO_POWER,6);
                int key = getAutoPowerTimeIndex(minute);
                mTvAutoPower.setText(getResources().getStringArray(R.array.d30_auto_power_time)[key]);
            }
        }
    }

    /**
     * This must match the table in D30AutoPowerActivity and the array order: 0 and any unlisted
     * value map to index 6, the last entry.
     */
    private int getAutoPowerTimeIndex(int time) {
        switch (time) {
            case 2:
                return 0;
            case 6:
                return 1;
            case 12:
                return 2;
            case 36:
                return 3;
            case 60:
                return 4;
            case 120:
                return 5;
            case 0:
            default:
                return 6;
        }
    }
}
