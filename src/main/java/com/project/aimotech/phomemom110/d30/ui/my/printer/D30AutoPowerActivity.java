/*
 * Shows a list of auto power-off choices from the d30_auto_power_time string array, marks the
 * printer's current setting once PrinterKit reports it, and on a tap sends the chosen value to the
 * printer and returns it to the caller as the activity result. Two switch methods convert between
 * list positions and printer values, so they must stay inverse to each other and match the order
 * of the array entries.
 */
package com.project.aimotech.phomemom110.d30.ui.my.printer;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.ui.my.printer.adapter.AutoPowerAdapter;
import com.project.aimotech.printer.PrinterKit;

public class D30AutoPowerActivity extends D30StateActivity {
    /**
     * Extra key for the chosen value in the result intent; D30PrinterManageActivity reads the
     * value back under this same key.
     */
    public static final String KEY_AUTO_POWER = "AUTO_POWER";
    private RecyclerView mRvAutoPower;
    private AutoPowerAdapter mAdapterAutoPower;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_auto_power);
        initToolBar();

        mRvAutoPower = findViewById(R.id.rv_auto_power);
        mRvAutoPower.setLayoutManager(new LinearLayoutManager(this));
        String[] autoPowerArray = getResources().getStringArray(R.array.d30_auto_power_time);
        mAdapterAutoPower = new AutoPowerAdapter(this, autoPowerArray) {
            @Override
            public void onItemClick(int position) {
                // The tapped position becomes the printer value through setAutoPower; for example,
                // position 3 gives 36.
                int minute = setAutoPower(position);
                PrinterKit.setAutoPower(minute);
                Intent intent = new Intent();
                intent.putExtra(KEY_AUTO_POWER, minute);
                // The result is set before finish() so that the caller's onActivityResult receives
                // RESULT_OK with the value.
                setResult(RESULT_OK,intent);
                finish();
            }
        };
        mRvAutoPower.setAdapter(mAdapterAutoPower);
        // The current setting arrives asynchronously and is turned back into a list position; for
        // example, 60 gives index 4, and 0 or any value not in the table selects the last entry,
        // index 6.
        PrinterKit.getAutoPower(power -> {
            int selectIndex = getAutoPowerTimeIndex(power);
            mAdapterAutoPower.setSelectedIndex(selectIndex);
        });
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle(getString(R.string.d30_auto_close_printer_setting));
    }

    /**
     * This is the inverse of setAutoPower: 0 and every unlisted value fall through to index 6.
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

    /**
     * Position 6 and any position outside 0 to 6 give 0, which getAutoPowerTimeIndex maps back to
     * position 6.
     */
    private int setAutoPower(int index) {
        switch (index) {
            case 0:
               return 2;
            case 1:
                return 6;
            case 2:
                return 12;
            case 3:
                return 36;
            case 4:
                return 60;
            case 5:
                return 120;
            case 6:
            default:
                return 0;
        }
    }
}
