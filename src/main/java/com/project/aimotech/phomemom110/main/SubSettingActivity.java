/*
 * Builds a four-row settings list and opens a screen for the row that is tapped. The two agreement
 * rows open AgreementActivity with the agreement type as an extra, and the feedback and server
 * rows start their screens without extras. Rows are matched by position only, so the order of the
 * list.add calls must match the cases in onItemClick.
 */
package com.project.aimotech.phomemom110.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.login.AgreementActivity;
import com.project.aimotech.phomemom110.main.adapter.SettingListAdapter;
import com.project.aimotech.phomemom110.main.adapter.item.SettingItem;
import com.project.aimotech.phomemom110.setting.feedback.AgreementFeedbackActivity;
import com.project.aimotech.phomemom110.setting.server.ServerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "setting" row of the settings tab: agreements, feedback and the server choice.
 */
public class SubSettingActivity extends StateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list_activity);
        // mTvTitle is inherited from StateActivity and is used only after initToolBar has run.
        initToolBar();
        mTvTitle.setText(R.string.setting);

        RecyclerView rvSetting = findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(this));
        List<SettingItem> list = new ArrayList<>();
        // Each row carries only a title string; the first argument is 0 for every row.
        list.add(new SettingItem(0, R.string.user_agreement_text));
        list.add(new SettingItem(0, R.string.privacy_agreement_text));
        list.add(new SettingItem(0, R.string.feedback));
        list.add(new SettingItem(0, R.string.switch_server));
        SettingListAdapter adapter = new SettingListAdapter(this, list) {
            @Override
            protected void onItemClick(int position) {
                // Positions follow the list above; any other position starts nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(SubSettingActivity.this, AgreementActivity.class)
                                .putExtra(AgreementActivity.EXTRA_AGREEMENT_TYPE, AgreementActivity.TYPE_USER_AGREEMENT));
                        break;
                    case 1:
                        startActivity(new Intent(SubSettingActivity.this, AgreementActivity.class)
                                .putExtra(AgreementActivity.EXTRA_AGREEMENT_TYPE, AgreementActivity.TYPE_PRIVACY_AGREEMENT));
                        break;
                    case 2:
                        startActivity(new Intent(SubSettingActivity.this, AgreementFeedbackActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(SubSettingActivity.this, ServerActivity.class));
                        break;
                }
            }
        };
        // Called before the adapter is attached to the RecyclerView.
        adapter.hiddenIcon();
        rvSetting.setAdapter(adapter);
    }
}
