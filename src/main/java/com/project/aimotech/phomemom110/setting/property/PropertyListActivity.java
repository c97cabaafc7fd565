/*
 * Shows a settings list with a single entry, the default text properties, and opens
 * TextPropertyActivity when that entry is tapped. It reuses the shared settings layout and
 * SettingListAdapter.
 */
package com.project.aimotech.phomemom110.setting.property;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.main.adapter.SettingListAdapter;
import com.project.aimotech.phomemom110.main.adapter.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "default info" row of the settings tab: the element kinds whose defaults can be set.
 */
public class PropertyListActivity extends StateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list_activity);
        initToolBar();
        mTvTitle.setText(R.string.property);

        RecyclerView rvSetting = findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(this));
        List<SettingItem> list = new ArrayList<>();
        // The list holds one item, so position 0 is its only position.
        list.add(new SettingItem(0, R.string.default_text_property));
        SettingListAdapter adapter = new SettingListAdapter(this, list) {
            @Override
            protected void onItemClick(int position) {
                // Any position other than 0 does nothing; an item added to the list needs its own
                // branch here.
                if (position == 0) {
                    startActivity(new Intent(PropertyListActivity.this, TextPropertyActivity.class));
                }
            }
        };
        adapter.hiddenIcon();
        rvSetting.setAdapter(adapter);
    }
}
